/*
 * Builds every multi-byte value from single bytes, low byte first, so each wider read is composed
 * of two narrower ones.
 */
package com.cybero.trader.protocol.littleendian;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads primitive values in little-endian byte order; each read blocks until its full width is there. */
public class LittleEndianInputStream extends FilterInputStream {

	public LittleEndianInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int done = 0;
		while (done < len) {
			// The loop is needed because the wrapped read may return fewer bytes than asked. An
			// end of stream before the buffer is full throws instead of returning a short count.
			int n = in.read(b, off + done, len - done);
			if (n < 0)
				throw new EOFException();
			done += n;
		}
		return done;
	}

	public int readUnsignedByte() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	public byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	public int readUnsignedShort() throws IOException {
		// Java evaluates the left operand first, so the first byte read is the low one; for
		// example, bytes 0x34 then 0x12 give 0x1234.
		return readUnsignedByte() | (readUnsignedByte() << 8);
	}

	public short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	public int readInt() throws IOException {
		return readUnsignedShort() | (readUnsignedShort() << 16);
	}

	public long readUnsignedInt() throws IOException {
		// The mask keeps all 32 bits as unsigned; for example, four 0xFF bytes give 4294967295,
		// not -1.
		return readInt() & 0xFFFFFFFFL;
	}

	public long readLong() throws IOException {
		// The low half is masked so that its sign extension cannot fill the high 32 bits.
		return (readInt() & 0xFFFFFFFFL) | ((long) readInt() << 32);
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}
}
