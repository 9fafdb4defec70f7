/*
 * Reads a layer of tile frames from a model stream and draws them. read decodes each entry as a
 * shape, a reference to a frame already held in assets.bones, or a new frame packed into one int
 * (format 3 uses an int plus three bytes), and tracks the smallest offsets as it goes. measure
 * then widens the bounds using each frame's image size, filling in missing images from the sheets
 * it is given. assets must be set before read is called. Frames with flipX 7 are drawn through
 * tileSet, and all others draw themselves.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** 地图图层 (图块数据读取与渲染) */
public final class MapLayer {
	public SpriteFrame[] tiles; // 地图图块数组

	byte layerId;

	// 图层边界（像素）
	public short minX = 10000;
	public short minY = 10000;
	public short maxX = -10000;
	public short maxY = -10000;

	// 编码格式: 3=偏移与字节分开读取，默认 7
	private byte format = 7;

	// flipX==7 的图块由此绘制
	public static Widget tileSet;

	private static byte[] flipMap = new byte[]{0, 1, 2, 3, 7, 6, 5, 4};

	public static ModelFile assets;

	public final void draw(Graphics graphics, int x, int y, int extra, boolean flipped) {
		for (int i = 0; i < tiles.length; i++) {
			SpriteFrame frame;
			if ((frame = tiles[i]).flipX == 7) {
				if (tileSet != null) {
					int drawX;
					if (flipped) {
						drawX = x - frame.offsetX;
					} else {
						drawX = x + frame.offsetX;
					}
					tileSet.draw(graphics, layerId, frame.flipY, drawX, y + frame.offsetY, flipped);
				}
			} else {
				frame.drawSprite(graphics, x, y, extra, flipped);
			}
		}
	}

	public final void read(DataInputStream stream) throws IOException {
		int count;
		// With formatVersion 2, the format and a short count are stored separately. Otherwise a
		// single byte packs the format into its top three bits and the count into its low five,
		// and formats 1 and 3 replace that count with the next unsigned byte. For example, flags
		// 0x65 gives format 3 and count 5, which the next byte then replaces.
		if (assets.formatVersion == 2) {
			format = stream.readByte();
			count = stream.readShort();
		} else {
			byte flags = stream.readByte();
			format = (byte) (flags >> 5);
			count = flags & 0x1F;
			if (format == 1) {
				count = stream.readByte() & 0xFF;
			} else if (format == 3) {
				count = stream.readByte() & 0xFF;
			}
		}
		tiles = new SpriteFrame[count];

		for (int i = 0; i < count; i++) {
			int code;
			// Shape entries skip updateBounds, and their flipX of 6 makes measure skip them as
			// well.
			if ((code = stream.readInt()) == -536870913) {
				// shape 形状数据 sentinel=0xDFFFFFFF
				byte shapeType = stream.readByte();
				ShapeSprite shape;
				(shape = new ShapeSprite()).shapeType = shapeType;
				shape.color = stream.readInt();
				shape.offsetX = stream.readShort();
				shape.offsetY = stream.readShort();
				shape.width = stream.readShort();
				shape.height = stream.readShort();
				tiles[i] = shape;
				shape.flipX = 6;
			} else if (code == -268435457) {
				// 引用资源中已有的帧 sentinel=0xEFFFFFFF
				int bone = stream.readByte() & 0xFF;
				int frame = stream.readByte() & 0xFF;
				// The referenced frame object is shared rather than copied, so an image that
				// measure assigns to it is visible through both layers.
				SpriteFrame sprite = assets.bones[bone].tiles[frame];
				tiles[i] = sprite;
				this.updateBounds(tiles[i]);
			} else {
				SpriteFrame sprite = new SpriteFrame();
				if (format == 3) {
					// 32-bit拆分: readInt=offset格式→读offsetX/Y, 再读3字节 frame/flipY/flipX
					int packed = code;
					DataInputStream source = stream;
					SpriteFrame target = sprite;
					// Format 3 takes signed 16-bit offsets from the two halves of the int; for
					// example, 0xFFF60014 gives offsetX -10 and offsetY 20.
					target.offsetX = (short) (packed >> 16);
					target.offsetY = (short) packed;
					target.frame = source.readByte();
					target.frame = flipMap[target.frame];
					target.flipY = source.readByte();
					target.flipX = source.readByte();
					tiles[i] = sprite;
					this.updateBounds(tiles[i]);
				} else {
					// 位布局（从 LSB 到 MSB）:
					//   位0-8:   offsetY (9bit, 有符号)
					//   位9-17:  offsetX (9bit, 有符号)
					//   位18-20: frame (3bit, 经 flipMap 映射)
					//   位21-28: flipY (8bit)
					//   位29-31: flipX (3bit)
					sprite.offsetY = (short) (code & 0x1ff);
					int rest = code >> 9;
					sprite.offsetX = (short) (rest & 0x1ff);
					int rest2 = rest >> 9;
					sprite.frame = (byte) (rest2 & 0x07);
					int rest3 = rest2 >> 3;
					sprite.frame = flipMap[sprite.frame];
					sprite.flipY = (byte) rest3;
					sprite.flipX = (byte) ((rest3 >> 8) & 0x07);
					// The nine-bit fields are sign-extended by hand, so 0x1F6 (502) becomes 502 -
					// 512 = -10.
					if (sprite.offsetY > 255) {
						sprite.offsetY -= 512;
					}
					if (sprite.offsetX > 255) {
						sprite.offsetX -= 512;
					}
					this.updateBounds(sprite);
					tiles[i] = sprite;
				}
			}
		}
	}

	/**
	 * Only the minimums are tracked while reading; the maximums wait for measure, once image sizes
	 * are known.
	 */
	private void updateBounds(SpriteFrame frame) {
		if (frame.offsetX < this.minX) this.minX = frame.offsetX;
		if (frame.offsetY < this.minY) this.minY = frame.offsetY;
	}

	public final void measure(SpriteSheet[] sheets) {
		// The maximums are rebased on the minimums before comparing and restored afterwards, so
		// they end up as extents. For example, with minX -20 and a rightmost edge at 60, maxX ends
		// as 60 - (-20) = 80.
		this.maxX += this.minX;
		this.maxY += this.minY;

		for (int i = 0; i < tiles.length; i++) {
			SpriteFrame frame;
			if ((frame = tiles[i]).flipX != 7 && frame.flipX != 6) {

				// The image is looked up lazily, using flipX as the sheet index and flipY, read as
				// unsigned, as the frame index. If no image is found, the frame adds nothing to
				// the bounds.
				if (frame.image == null && sheets[frame.flipX] != null) {
					frame.image = sheets[frame.flipX].getFrame(frame.flipY & 0xFF);
					if (frame.image == null) {
						continue;
					}
				}

				if (frame.image != null) {
					short right;
					if ((right = (short) (frame.offsetX + frame.image.getWidth())) > this.maxX) {
						this.maxX = right;
					}
					short bottom;
					if ((bottom = (short) (frame.offsetY + frame.image.getHeight())) > this.maxY) {
						this.maxY = bottom;
					}
				}
			}
		}
		this.maxX -= this.minX;
		this.maxY -= this.minY;
	}
}
