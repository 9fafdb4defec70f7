/*
 * Inflates a zlib stream in one call. decompress walks the deflate blocks, bits pulls fields from
 * the input, table builds canonical Huffman tables from code lengths, decode reads one symbol with
 * such a table, and ensure grows the output. The input, bit position and output live in static
 * fields, so calls must not overlap. Both buffers are dropped before the result is returned.
 */
package unnamed;

/**
 * Unpacks zlib data: a 2-byte header, then deflate blocks (stored, fixed or dynamic Huffman).
 * The Adler-32 trailer is not checked.
 */
public final class Decompressor {
	/**
	 * Indexed by length symbol minus 257: symbol 266 gives index 9, which is base 13 plus one
	 * extra bit, so a length of 13 or 14.
	 */
	private static final short[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
	private static final byte[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
	/**
	 * Indexed by the decoded distance symbol; the extra bits read next are added to the base, as
	 * for lengths.
	 */
	private static final int[] DIST_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
	private static final byte[] DIST_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
	/**
	 * The order in which a dynamic header lists the lengths of the code-length code.
	 */
	private static final byte[] CODE_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

	private static byte[] in;
	// Position in bits; deflate reads the low bit of each byte first.
	private static int bitPos;
	private static byte[] out;
	private static int outLen;

	public static byte[] decompress(byte[] data) {
		in = data;
		// Starts past the 2-byte zlib header.
		bitPos = 16;
		// A first guess at four times the input size; ensure doubles the buffer whenever a block
		// needs more.
		out = new byte[data.length * 4];
		outLen = 0;
		int last;
		do {
			last = bits(1);
			int type = bits(2);
			if (type == 0) {
				// Stored block: byte-aligned length, its complement, then the bytes.
				bitPos = (bitPos + 7) & ~7;
				int length = bits(16);
				// Skips the 16-bit complement of the length.
				bitPos += 16;
				ensure(length);
				System.arraycopy(in, bitPos >> 3, out, outLen, length);
				outLen += length;
				bitPos += length << 3;
			} else {
				// Literal/length code lengths sit at 0-287 and distance lengths from 288, for
				// fixed and dynamic blocks alike.
				byte[] lengths = new byte[320];
				int litCount = 288;
				int distCount = 30;
				if (type == 1) {
					for (int i = 0; i < 288; i++) {
						lengths[i] = (byte) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
					}
					for (int i = 288; i < 318; i++) {
						lengths[i] = 5;
					}
				} else {
					// Each count is read from the header and raised by its fixed offset of 257, 1
					// or 4.
					litCount = bits(5) + 257;
					distCount = bits(5) + 1;
					int codeCount = bits(4) + 4;
					byte[] codeLengths = new byte[19];
					for (int i = 0; i < codeCount; i++) {
						codeLengths[CODE_ORDER[i]] = (byte) bits(3);
					}
					short[] codes = table(codeLengths, 0, 19);
					// Code 16 repeats the previous length 3-6 times, 17 and 18 repeat zero.
					for (int i = 0; i < litCount + distCount;) {
						int symbol = decode(codes);
						if (symbol < 16) {
							lengths[i++] = (byte) symbol;
						} else {
							byte previous = symbol == 16 ? lengths[i - 1] : 0;
							int repeat = symbol == 16 ? 3 + bits(2) : symbol == 17 ? 3 + bits(3) : 11 + bits(7);
							while (repeat-- > 0) {
								lengths[i++] = previous;
							}
						}
					}
					// Dynamic distance lengths arrive right after the literal ones, so they are
					// moved to 288, where the distance table is built from.
					System.arraycopy(lengths, litCount, lengths, 288, distCount);
				}
				short[] literals = table(lengths, 0, litCount);
				short[] distances = table(lengths, 288, distCount);
				int symbol;
				while ((symbol = decode(literals)) != 256) {
					if (symbol < 256) {
						ensure(1);
						out[outLen++] = (byte) symbol;
					} else {
						symbol -= 257;
						int length = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol]);
						int dist = decode(distances);
						// Copies byte by byte so that an overlapping match works: distance 1 with
						// length 5 repeats the last byte five times.
						int from = outLen - DIST_BASE[dist] - bits(DIST_EXTRA[dist]);
						ensure(length);
						while (length-- > 0) {
							out[outLen++] = out[from++];
						}
					}
				}
			}
		} while (last == 0);
		// Trims the grown buffer to the bytes actually written.
		byte[] result = new byte[outLen];
		System.arraycopy(out, 0, result, 0, outLen);
		in = null;
		out = null;
		return result;
	}

	/**
	 * Reads count bits low bit first, so the first bit read becomes bit 0 of the value; bits(0)
	 * returns 0.
	 */
	private static int bits(int count) {
		int value = 0;
		for (int i = 0; i < count; i++, bitPos++) {
			value |= (in[bitPos >> 3] >> (bitPos & 7) & 1) << i;
		}
		return value;
	}

	/**
	 * Grows to twice the needed size: with outLen 100 and count 50 on a 120-byte buffer, the new
	 * buffer holds 300.
	 */
	private static void ensure(int count) {
		if (outLen + count > out.length) {
			byte[] grown = new byte[(outLen + count) * 2];
			System.arraycopy(out, 0, grown, 0, outLen);
			out = grown;
		}
	}

	/**
	 * Canonical Huffman table: slots 0-15 count the codes of each length, then the symbols in code
	 * order.
	 */
	private static short[] table(byte[] lengths, int offset, int count) {
		short[] table = new short[16 + count];
		int[] next = new int[16];
		for (int i = 0; i < count; i++) {
			table[lengths[offset + i]]++;
		}
		// Unused symbols were counted at length 0; clearing that slot keeps them out of the
		// offsets.
		table[0] = 0;
		for (int len = 1; len < 15; len++) {
			// next[len] is where codes of that length start among the sorted symbols: one code of
			// length 1 puts the first length-2 symbol at position 1.
			next[len + 1] = next[len] + table[len];
		}
		for (int i = 0; i < count; i++) {
			if (lengths[offset + i] != 0) {
				table[16 + next[lengths[offset + i]]++] = (short) i;
			}
		}
		return table;
	}

	/**
	 * Builds the code one bit at a time, most significant bit first. first is the smallest code of
	 * the current length, and index counts the symbols of shorter lengths. Returns -1 when no code
	 * matches within 15 bits.
	 */
	private static int decode(short[] table) {
		int code = 0;
		int first = 0;
		int index = 0;
		for (int len = 1; len < 16; len++) {
			code |= bits(1);
			int count = table[len];
			if (code - count < first) {
				return table[16 + index + code - first];
			}
			index += count;
			first = (first + count) << 1;
			code <<= 1;
		}
		return -1;
	}
}
