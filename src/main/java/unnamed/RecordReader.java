/*
 * Reads a count byte and then that many entries into three parallel arrays; a count of 0 leaves
 * all three null. A negative type byte gets 100 added (so -98 becomes 2), and that entry reads
 * nothing more. Any other entry reads a ModelFile, one SpriteSheet per texture slot, then an
 * unsigned length byte (0 to 255) and that many payload bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 记录读取器 / RecordReader
 */
public final class RecordReader {
	public byte[] types;
	public ModelFile[] groups;
	public byte[][] payloads;

	/**
	 * 从输入流读取数据 / readFrom(DataInputStream)
	 */
	public final void readFrom(DataInputStream paramDataInputStream) throws IOException {
		DataInputStream input = paramDataInputStream;
		RecordReader reader = this;
		int count = input.readByte();
		if (count == 0) {
			return;
		}
		reader.types = new byte[count];
		reader.groups = new ModelFile[count];
		reader.payloads = new byte[count][];
		for (int i = 0; i < count; i++) {
			reader.types[i] = input.readByte();
			if (reader.types[i] < 0) {
				reader.types[i] = (byte) (reader.types[i] + 100);
				continue;
			}
			ModelFile[] groups = reader.groups;
			int modelIndex = i;
			DataInputStream stream = input;
			ModelFile mf = new ModelFile();
			mf.readResources("E", stream);
			int texCount = mf.textures.length;
			for (int j = 0; j < texCount; j++) {
				SpriteSheet spriteSheet = new SpriteSheet();
				spriteSheet.readFrom(stream);
				mf.textures[j] = spriteSheet;
			}
			mf.rebuildBones();
			groups[modelIndex] = mf;
			byte[] data = new byte[input.readByte() & 0xFF];
			stream = input;
			stream.read(data);
			reader.payloads[i] = data;
		}
	}
}
