/*
 * Writes each value low byte first by splitting it into shorts and then bytes, matching
 * LittleEndianInputStream's reads. toByteArray casts the wrapped stream, so it needs a
 * ByteArrayOutputStream there.
 */
package com.cybero.trader.protocol.littleendian;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes primitive values in little-endian byte order. */
public class LittleEndianOutputStream extends FilterOutputStream {

	public LittleEndianOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		// Hands the whole array to the wrapped stream in one call.
		out.write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void writeByte(int v) throws IOException {
		out.write(v);
	}

	public void writeShort(int v) throws IOException {
		out.write(v);
		// write(int) keeps only the low 8 bits, so v and then v >>> 8 give the two bytes; for
		// example, 0x1234 writes 0x34, 0x12.
		out.write(v >>> 8);
	}

	public void writeInt(int v) throws IOException {
		writeShort(v);
		writeShort(v >>> 16);
	}

	public void writeLong(long v) throws IOException {
		writeInt((int) v);
		writeInt((int) (v >>> 32));
	}

	public void writeFloat(float v) throws IOException {
		writeInt(Float.floatToIntBits(v));
	}

	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	public byte[] toByteArray() {
		return ((ByteArrayOutputStream) out).toByteArray();
	}
}
