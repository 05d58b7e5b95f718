package ir.co.telravan.simorq.nlp.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class VarInt {
	/**
	 * 7 bits per byte, lowest group first, with the high bit set on every byte but the last. 300
	 * becomes 0xAC 0x02. Negative values take 5 bytes.
	 */
	public static final void writeVarInt(int value, OutputStream out) throws IOException {
		while ((value & 0xFFFFFF80) != 0L) {
			out.write(value & 0x7F | 0x80);
			value >>>= 7;
		}

		out.write(value & 0x7F);
	}

	public static final int readVarInt(InputStream in) throws IOException {
		byte b = readByte(in);
		int i = b & 0x7F;
		// each byte read, incrementing the shift value
		for (int shift = 7; (b & 0x80) != 0; shift += 7) {
			b = readByte(in);
			i |= (b & 0x7F) << shift;
		}

		return i;
	}

	/**
	 * Returns 1 for 0 to 127, 2 up to 16383, and 5 for negatives.
	 */
	public static int varIntSize(int value) {
		int size = 1;
		while ((value & 0xFFFFFF80) != 0L) {
			value >>>= 7;
			size++;
		}

		return size;
	}

	public static final int readVarInt(Cursor c, ByteBuffer buffer) {
		// Uses absolute gets, so the buffer's position is unchanged and only c.offset advances
		// past the value.
		byte b = buffer.get(c.offset++);
		int i = b & 0x7F;
		// each byte read, incrementing the shift value
		for (int shift = 7; (b & 0x80) != 0; shift += 7) {
			b = buffer.get(c.offset++);
			i |= (b & 0x7F) << shift;
		}

		return i;
	}

	public static final int readVarInt(Cursor c, InputStream stream) throws IOException {
		byte b = readByte(stream);
		// c.offset counts the bytes consumed from the stream.
		c.offset++;
		int i = b & 0x7F;
		// each byte read, incrementing the shift value
		for (int shift = 7; (b & 0x80) != 0; shift += 7) {
			b = readByte(stream);
			c.offset++;
			i |= (b & 0x7F) << shift;
		}

		return i;
	}

	/**
	 * A stream that ends before the last byte of a value throws EOFException, rather than giving -1,
	 * which would read as a byte with the high bit set.
	 */
	private static byte readByte(InputStream in) throws IOException {
		int b = in.read();
		if (b == -1) {
			throw new EOFException();
		}
		return (byte) b;
	}
}
