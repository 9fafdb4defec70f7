/*
 * Reads big-endian numbers and length-prefixed strings from a byte array, advancing one shared
 * position with each call, while opcode labels the packet for MessageBus. readShort builds on
 * readByte and readInt on readShort, so bytes are consumed in call order and fields must be read
 * in the order they were written. readString and the static readUTF decode the same form
 * DataOutputStream.writeUTF produces: an unsigned 16-bit byte count, then modified UTF-8. Neither
 * reads past the array's own bounds checks.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;

public final class PacketReader {
    /**
     * Reading past the end throws ArrayIndexOutOfBoundsException.
     */
    public byte[] data;
    /**
     * Index of the next unread byte; only the read methods advance it.
     */
    int position;
    public short opcode;

    PacketReader() {
    }

    public final byte readByte() {
        return data[position++];
    }

    public final short readShort() {
        PacketReader reader = this;
        // High byte first; masking stops sign extension, so bytes 0x01 0x02 give 258 and 0xFF 0xFE
        // give -2.
        return (short) ((((PacketReader) reader).readByte() & 0xFF) << 8
                | ((PacketReader) reader).readByte() & 0xFF);
    }

    public final int readInt() {
        PacketReader reader = this;
        // Two shorts, high first, each masked to 16 bits: bytes 0xFF 0xFF 0x00 0x01 give
        // 0xFFFF0001, which is -65535.
        return (int) ((((PacketReader) reader).readShort() & 0xFFFF) << 16
                | ((PacketReader) reader).readShort() & 0xFFFF);
    }

    /**
     * readFully blocks until all length bytes arrive, or throws EOFException if the stream ends
     * first.
     */
    public static final String readUTF(DataInputStream stream) throws IOException {
        int length = stream.readUnsignedShort();
        byte[] bytes = new byte[length];
        // Each byte yields at most one char, so length chars always suffice.
        char[] chars = new char[length];
        int index = 0;
        int charIndex = 0;
        stream.readFully(bytes, 0, length);

        int ch0;
        // Fast path copies the leading run of ASCII bytes directly.
        while (index < length && ((ch0 = bytes[index] & 0xFF) <= 0x7F)) {
            index++;
            chars[charIndex++] = (char) ch0;
        }

        while (index < length) {
            int ch = bytes[index] & 0xFF;
            if (ch < 0x80) {
                index++;
                chars[charIndex++] = (char) ch;
            } else if (ch < 0xE0) {
                index += 2;
                if (index > length) {
                    throw new UTFDataFormatException("malformed input: partial character at end");
                }
                byte continuationByte = bytes[index - 1];
                if ((continuationByte & 0xC0) != 0x80) {
                    throw new UTFDataFormatException("malformed input around byte " + index);
                }
                // Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
                chars[charIndex++] = (char) (((ch & 0x1F) << 6) | (continuationByte & 0x3F));
            } else if (ch < 0xF0) {
                index += 3;
                if (index > length) {
                    throw new UTFDataFormatException("malformed input: partial character at end");
                }
                byte continuationByte1 = bytes[index - 2];
                byte continuationByte2 = bytes[index - 1];
                if ((continuationByte1 & 0xC0) != 0x80 || (continuationByte2 & 0xC0) != 0x80) {
                    throw new UTFDataFormatException("malformed input around byte " + (index - 1));
                }
                // Three-byte form: 0xE4 0xB8 0xAD gives (4 << 12) | (0x38 << 6) | 0x2D = 0x4E2D.
                chars[charIndex++] = (char) (((ch & 0x0F) << 12)
                        | ((continuationByte1 & 0x3F) << 6)
                        | (continuationByte2 & 0x3F));
            } else {
                // Lead bytes 0xF0 and above have no form here and throw.
                throw new UTFDataFormatException("malformed input around byte " + index);
            }
        }

        return new String(chars, 0, charIndex);
    }

    /**
     * Same decoding as readUTF but from the array, throwing unchecked RuntimeException on bad
     * input.
     */
    public final String readString() {
        PacketReader reader = this;
        int length = ((PacketReader) reader).readShort() & 0xFFFF;
        byte[] bytes = new byte[length];
        char[] chars = new char[length];
        int index = 0;
        int charIndex = 0;
        ((PacketReader) reader).readBytes(bytes);

        int ch0;
        while (index < length && ((ch0 = bytes[index] & 0xFF) <= 0x7F)) {
            index++;
            chars[charIndex++] = (char) ch0;
        }

        while (index < length) {
            int ch = bytes[index] & 0xFF;
            // The high nibble picks the form: 0 to 7 one byte, 12 and 13 two bytes, 14 three
            // bytes; 8 to 11 and 15 throw.
            switch (ch >> 4) {
                default:
                    throw new RuntimeException("malformed input around byte " + index);
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    index++;
                    chars[charIndex++] = (char) ch;
                    continue;
                case 12:
                case 13:
                    index += 2;
                    if (index > length) {
                        throw new RuntimeException("malformed input: partial character at end");
                    }
                    byte continuationByte = bytes[index - 1];
                    if ((continuationByte & 0xC0) != 0x80) {
                        throw new RuntimeException("malformed input around byte " + index);
                    }
                    chars[charIndex++] = (char) (((ch & 0x1F) << 6) | (continuationByte & 0x3F));
                    continue;
                case 14:
                    index += 3;
                    if (index > length) {
                        throw new RuntimeException("malformed input: partial character at end");
                    }
                    byte continuationByte1 = bytes[index - 2];
                    byte continuationByte2 = bytes[index - 1];
                    if ((continuationByte1 & 0xC0) != 0x80 || (continuationByte2 & 0xC0) != 0x80) {
                        throw new RuntimeException("malformed input around byte " + (index - 1));
                    }
                    chars[charIndex++] = (char) (((ch & 0x0F) << 12)
                            | ((continuationByte1 & 0x3F) << 6)
                            | (continuationByte2 & 0x3F));
            }
        }

        return new String(chars, 0, charIndex);
    }

    /**
     * Bytes not yet read.
     */
    public final int remaining() {
        return data.length - position;
    }

    /**
     * Fills out completely from the current position; if fewer bytes remain, arraycopy throws
     * before position moves.
     */
    public final void readBytes(byte[] out) {
        System.arraycopy(data, position, out, 0, out.length);
        position += out.length;
    }
}
