/*
 * Decodes a packed, palette-indexed sprite sheet into per-frame Images on demand. readFrom parses
 * the header, palette and raw frame bytes into arrays; getFrame later converts one frame at a time
 * to an RGB image, caches it in frames and drops that frame's source bytes. Once every frame is
 * cached, releaseCache frees the palette and remaining buffers. A variant stream holds already
 * encoded image bytes per frame, which readFrom turns into Images directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    private byte alphaDepth; //每个像素调色板索引高位所占位数
    private byte format = -1; //图片格式
    private byte[] frameSizes; //每帧宽高   frameSizes[2i]=宽   frameSizes[2i+1]=高
    private byte[][] frameData; //每一帧的调色板索引(低8位)
    private byte[][] alphaData; //每一帧调色板索引的高位数据
    private byte[] palette;  //全部颜色 每3个一组 转成rgb
    private byte alphaMask = 0;
    private int bitPos = 0;
    private byte bitBuffer = 0;
    private int paletteCount;
    public int frameCount; //帧数
    public Image[] frames; //每一帧对应图片
    private byte[][] pixelAlpha;
    public static Image placeholderImage; //1x1 帧共用的图片
    private byte[] alphaRow;
    private byte[] indices;
    private int alphaPos;

    //初始化 从文件读出数据存入对象对应各个属性    数据被读出后按byte数组的形式分别存在动画模型对象中的各个属性中
    public final void readFrom(DataInputStream in) throws IOException {
        // Header bits: the low nibble is the top of a 12-bit palette count, bits 4-5 the format,
        // bits 6-7 the high-bit depth. Example: header 0x5A with next byte 0x20 gives paletteCount
        // 0xA20 = 2592, format 1, depth 1.
        byte header = in.readByte();
        this.paletteCount = in.readByte() & 255;  //palette  调色板
        this.paletteCount |= (header & 0xF) << 8;

        this.format = (byte) ((header >> 4) & 0x03);

        this.alphaDepth = (byte) ((header >> 6) & 0x03);   //索引高位位数

        // Depth code 3 means 4 bits per pixel; 0, 1 and 2 stay as they are.
        switch (this.alphaDepth) {
            default:
            case 2:
                break;
            case 3:
                this.alphaDepth = 4;
                break;
        }

        // A zero count escapes to an extra byte: value 9 selects encoded images per frame,
        // anything else becomes the depth and a 16-bit palette count follows.
        if (this.paletteCount == 0) {
            this.alphaDepth = in.readByte();
            if (this.alphaDepth == (byte) 0x09)   //每一帧直接以编码图片数据存储
            {
                this.format = (byte) (in.readByte() + 50);

                this.frameCount = (in.readByte() & 255);
                this.frames = new Image[this.frameCount];
                for (int n = 0; n < this.frameCount; n++) {
                    byte[] data = new byte[in.readShort() & 65535];
                    readFully(data, in);
                    this.frames[n] = Image.createImage(data, 0, data.length);
                }
                return;
            }
            this.paletteCount = in.readShort() & 65535;  //调色板颜色数
        }

        this.palette = new byte[this.paletteCount * 3];   //每个颜色3字节 RGB
        readFully(this.palette, in);
        this.frameCount = (in.readByte() & 255);
        this.frames = new Image[this.frameCount];
        this.frameSizes = new byte[this.frameCount << 1];  //每帧宽高各占一个字节
        int sizeIdx = 0;
        this.frameData = new byte[this.frameCount][];    //存每一帧的调色板索引
        if (this.format == 1) this.pixelAlpha = new byte[this.frameCount][];
        if (this.alphaDepth > 0) {
            this.alphaData = new byte[this.frameCount][];
            // Mask for the low alphaDepth bits: depth 1 gives 1, 2 gives 3, 4 gives 15.
            this.alphaMask = (byte) (255 >> 8 - this.alphaDepth);
        }

        // Per frame the stream holds width, height and width*height low index bytes, then the
        // packed high bits if depth is above zero, then width*height per-pixel alpha bytes for
        // format 1.
        for (int n = 0; n < this.frameCount; n++) {
            int width = in.readByte() & 255;
            this.frameSizes[sizeIdx] = (byte) width;    //图片宽高
            int height = in.readByte() & 255;
            this.frameSizes[sizeIdx + 1] = (byte) height;
            sizeIdx += 2;
            this.frameData[n] = new byte[width * height];
            readFully(this.frameData[n], in);
            if (this.alphaDepth > 0) {
                // For a 10x10 frame at depth 2, 200 bits round up to 25 bytes.
                this.alphaData[n] = new byte[(this.frameData[n].length * this.alphaDepth + 7) >> 3];   //每个像素占 alphaDepth 位，按字节向上取整
                readFully(this.alphaData[n], in);
            }

            if (this.format == 1) {
                this.pixelAlpha[n] = new byte[this.frameData[n].length];
                readFully(this.pixelAlpha[n], in);
            }
        }
    }

    /**
     * InputStream.read may return fewer bytes than asked, so reading repeats until buf is full; a
     * negative count means the stream ended early and raises EOFException.
     */
    public static void readFully(byte[] buf, InputStream is) throws IOException {
        int length = buf.length;
        int offset = 0;

        while (offset < length) {
            int count = is.read(buf, offset, length - offset);
            if (count < 0)
                throw new EOFException();
            offset += count;
        }
    }

    //获取帧图片            获取第几帧的图片    返回第几帧图片
    public final Image getFrame(int frameIndex) {
        int alphaValue, tmp, color;
        if (frameIndex >= 0 && this.frames != null && frameIndex < this.frames.length) {
            if (this.frames[frameIndex] != null)
                return this.frames[frameIndex];
            // Source bytes are gone after releaseCache or releaseAll, so an uncached frame can no
            // longer be built.
            if (this.frameData == null)
                return null;
            this.indices = this.frameData[frameIndex];  //当前帧的调色板索引
            if (this.alphaDepth > 0)
                this.alphaRow = this.alphaData[frameIndex];
            int sizeIdx = frameIndex << 1;   //frameSizes中 每两个一组  分别标记了对应图片帧数的  宽和高
            final int width = this.frameSizes[sizeIdx] & 255;
            final int height = this.frameSizes[sizeIdx + 1] & 255;
            int index;
            Image image;
            // All 1x1 frames share one static blank image instead of being decoded.
            if (width == 1 && height == 1) {
                if (placeholderImage == null)
                    placeholderImage = Image.createImage(1, 1);
                image = placeholderImage;
            } else {
                int[] result = new int[width * height];
                boolean nullAlpha;
                // Prime the bit reader with the first high-bit byte.
                if (nullAlpha = this.alphaDepth > 0) {
                    this.bitBuffer = this.alphaRow[0];
                    this.alphaPos = 1;
                    this.bitPos = 0;
                }
                byte[] pixelAlphas = null;
                if (this.format == 1) {
                    pixelAlphas = this.pixelAlpha[frameIndex];
                }

                for (index = 0; index < result.length; index++) {
                    // High bits come off the current byte least significant first, alphaDepth at a
                    // time, and the next byte loads once 8 bits are used; they form bits 8 and up
                    // of the palette index. Example: low byte 0x05 with high bits 2 gives index
                    // 0x205.
                    alphaValue = this.indices[index] & 255;
                    if (nullAlpha) {
                        tmp = alphaValue;
                        alphaValue = this.bitBuffer & this.alphaMask;
                        this.bitBuffer = (byte) (this.bitBuffer >> this.alphaDepth);
                        this.bitPos += this.alphaDepth;

                        if (this.bitPos == 8 && this.alphaPos < this.alphaRow.length) {
                            this.bitBuffer = this.alphaRow[this.alphaPos];
                            this.alphaPos++;
                            this.bitPos = 0;
                        }

                        alphaValue = tmp | ((alphaValue & 0xFF) << 8);
                    }

                    // Indexes at or past paletteCount leave the pixel 0, which createRGBImage with
                    // alpha processing shows as fully transparent.
                    if (alphaValue < this.paletteCount) {   //将rgb部分与alpha通道写入数组
                        tmp = alphaValue * 3;
                        color = (this.palette[tmp] & 255) << 16 |
                                (this.palette[tmp + 1] & 255) << 8 |
                                (this.palette[tmp + 2] & 255);
                        // Format 1 takes the alpha byte from pixelAlpha; shifting by 24 drops its
                        // sign extension. Other formats are fully opaque.
                        if (this.format == 1)
                            color = color | (pixelAlphas[index] << 24);
                        else
                            color = color | 0xFF000000;
                        result[index] = color;
                    }
                }
                image = Image.createRGBImage(result, width, height, true);
            }
            this.frames[frameIndex] = image;
            // This frame's source data is no longer needed once its image is cached.
            this.frameData[frameIndex] = null;
            this.indices = null;
            if (this.alphaDepth > 0) {
                this.alphaData[frameIndex] = null;
                this.alphaRow = null;
            }
            // 所有帧都已生成后释放原始数据
            index = this.frames.length;
            // Any frame still uncached keeps the shared buffers alive.
            for (int i = 0; i < index; i++) {
                if (this.frames[i] == null) {
                    index = -1;
                    break;
                }
            }
            if (index != -1) {
                this.releaseCache();
            }
            return image;
        }
        return null;
    }

    /**
     * Drops every decode source; cached frames stay usable, but uncached frames can no longer be
     * produced.
     */
    public final void releaseCache() {
        this.pixelAlpha = null;
        this.alphaData = null;
        this.frameData = null;
        this.alphaRow = null;
        this.indices = null;
        this.palette = null;
        this.frameSizes = null;
    }

    /**
     * After this frames is null, so getFrame returns null for every index.
     */
    public final void releaseAll() {
        if (this.frames == null)
            return;
        int i = this.frames.length;
        for (int j = 0; j < i; j++)
            this.frames[j] = null;
        this.frames = null;
        this.releaseCache();
    }
}
