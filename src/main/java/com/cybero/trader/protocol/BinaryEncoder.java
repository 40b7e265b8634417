/*
 * Encodes packets into the little-endian binary form that BinaryDecoder reads, collecting bytes in
 * memory until toByteArray is called. The DataPacketEncoder hooks write the packet header, each
 * node's id byte and footer, and each attribute as an id byte followed by a type code and payload.
 * Integers and currency take the smallest type code that holds the value, and strings and byte
 * arrays a one-byte or four-byte length prefix. The hooks declare no exceptions; I/O and range
 * errors inside them are printed.
 */
package com.cybero.trader.protocol;

import com.cybero.trader.protocol.littleendian.LittleEndianOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.TimeZone;

public class BinaryEncoder extends DataPacketEncoder {

	/**
	 * Largest length or value that fits the one-byte forms; from 256 up the four-byte length form
	 * is used.
	 */
	public static final int UNSIGNED_BYTE_MAX_SIZE = 255;

	private LittleEndianOutputStream m_Writer;

	public BinaryEncoder() {
		super();
		m_Writer = new LittleEndianOutputStream(new ByteArrayOutputStream());
	}

	public byte[] toByteArray() {
		return m_Writer.toByteArray();
	}

	private void writeAttribute(NodeAttribute attribute) throws IOException {
		switch (attribute.getFormat()) {
		case Boolean:
			writeBoolean((boolean) attribute.getValue().equals(true));
			break;
		case Int32:
			Integer int_value = (Integer) attribute.getValue();
			// 32-bit values go through writeInt64 so they also get the smallest fitting type.
			writeInt64(int_value.intValue());
			break;
		case Int64:
			Long long_value = (Long) attribute.getValue();
			writeInt64(long_value);
			break;
		case Single:
			Float float_value = (Float) attribute.getValue();
			writeSingle(float_value);
			break;
		case Double:
			Double double_value = (Double) attribute.getValue();
			writeDouble(double_value);
			break;
		case Currency:
			writeCurrency((BigDecimal) attribute.getValue());
			break;
		case DateTime:
			writeDateTime((Date) attribute.getValue());
			break;
		case String:
			writeString((String) attribute.getValue());
			break;
		case ByteArray:
			writeByteArray((byte[]) attribute.getValue());
			break;
		default:
			break;
		}
	}

	/**
	 * A boolean is only the type code, 1 for true or 0 for false, with no payload, as the
	 * decoder's first two cases expect.
	 */
	private void writeBoolean(boolean value) {
		if (value) {
			try {
				m_Writer.write(0x01);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				m_Writer.write(0x00);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void writeInt64(long value) throws IOException {
		// Tries the forms from smallest up, unsigned byte before signed: 200 is type 2 with one
		// byte, -5 type 3, 1000 type 5 with a short, 70000 type 7 with an int, and 2^40 type 9
		// with a long.
		if ((value >= 0l) && (value <= UNSIGNED_BYTE_MAX_SIZE))
		{
			m_Writer.write(0x02);
			m_Writer.write((byte) value);
		} else if ((value >= -128l) && (value <= 127l)) {
			m_Writer.write(0x03);
			m_Writer.write((byte) value);
		} else if ((value >= -32768l) && (value <= 32767l)) {
			m_Writer.write(0x05);
			m_Writer.writeShort((short) value);
		} else if ((value >= -2147483648l) && (value <= 2147483647l)) {
			m_Writer.write(0x07);
			m_Writer.writeInt((int) value);
		} else {
			m_Writer.write(0x09);
			m_Writer.writeLong(value);
		}
	}

	private void writeDateTime(Date value) throws IOException {
		// the small format counts whole seconds, so the milliseconds are dropped
		Date utcdate = new Date(Math.floorDiv(value.getTime(), 1000L) * 1000L);

		// dates that fit the small format are written in it, others as ticks the way BinaryDecoder
		// reads type 14
		if (BinaryPacketCodec.IsSmallDate(utcdate)) {
			m_Writer.write(0x0f);
			m_Writer.writeInt(BinaryPacketCodec.ToSmallDate(utcdate));
		} else {
			m_Writer.write(0x0e);
			// Reverses the decoder's tick arithmetic: subtract the base and the raw zone offset,
			// then multiply the milliseconds by 100000.
			m_Writer.writeLong((value.getTime() - BinaryDecoder.DateBase.getTimeInMillis()
					- TimeZone.getDefault().getRawOffset()) * 100000L);
		}
	}

	private void writeString(String value) throws IOException {
		// The form is chosen by the UTF-8 byte count, not the character count: 200 two-byte
		// characters are 400 bytes and take type 0x13.
		byte[] buffer = value.getBytes(StandardCharsets.UTF_8);

		if (buffer.length <= UNSIGNED_BYTE_MAX_SIZE) {
			m_Writer.write(0x12);
		} else {
			m_Writer.write(0x13);
		}

		writeBuffer(buffer);
	}

	private void writeSingle(float value) throws IOException {
		m_Writer.write(0x0a);
		m_Writer.writeFloat(value);
	}

	private void writeDouble(double value) throws IOException {
		m_Writer.write(0x0b);
		m_Writer.writeDouble(value);
	}

	private void writeByteArray(byte[] value) throws IOException {
		if (value.length <= UNSIGNED_BYTE_MAX_SIZE) {
			m_Writer.write(0x10);
		} else {
			m_Writer.write(0x11);
		}

		writeBuffer(value);
	}

	private void writeBuffer(byte[] buffer) throws IOException {
		// Uses the same 255 threshold as the type choice in writeString and writeByteArray, so a
		// one-byte length always follows code 0x10 or 0x12 and a four-byte one follows 0x11 or
		// 0x13.
		if (buffer.length <= UNSIGNED_BYTE_MAX_SIZE) {
			m_Writer.write((byte) buffer.length);
		} else {
			m_Writer.writeInt(buffer.length);
		}
		m_Writer.write(buffer);
	}

	private void writeCurrency(BigDecimal value) throws IOException {
		// four implied decimals, as BinaryDecoder's FromOACurrency reads them: 12.3456 is 123456
		long value2 = value.movePointRight(4).setScale(0, RoundingMode.HALF_EVEN).longValue();

		// Values that fit 32 bits use type 0x0d, others the 64-bit type 0x0c; with half-even
		// rounding 1.23455 becomes 12346.
		if ((value2 >= -2147483648l) && (value2 <= 2147483647l)) {
			m_Writer.write(0x0d);
			m_Writer.writeInt((int) value2);
		} else {
			m_Writer.write(0x0c);
			m_Writer.writeLong(value2);
		}
	}

	private void writeTerminator() throws IOException {
		// Writes the single byte 0xFF that the decoder treats as the end of an attribute list or
		// node.
		m_Writer.write(-1);
	}

	@Override
	protected void writePacketHeader(DataPacket packet) {
		try {
			// Same marker and id layout that BinaryDecoder.readPacketHeader checks.
			m_Writer.writeShort(0xFDD0);
			m_Writer.writeShort(packet.getPacketId());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void writePacketFooter(DataPacket packet) {
		try {
			writeTerminator();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void writeNodeHeader(PacketNode node) {
		try {
			// 255 is kept out of node ids because that byte is the footer marker.
			if (node.get_NodeId() >= 0 && node.get_NodeId() <= 254) {
				m_Writer.writeByte((byte) node.get_NodeId());

			} else {
				throw new DataPacketCodecException("Node ID must be in range 0..254");
			}

		} catch (DataPacketCodecException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void writeNodeFooter(PacketNode node) {
		try {
			writeTerminator();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void writeAttribute(int key, NodeAttribute attr) {
		try {

			// The same 0..254 range holds for attribute ids, since 0xFF ends an attribute list.
			if (key >= 0 && key <= 254) {
				m_Writer.writeByte((byte) key);
				writeAttribute(attr);
			} else {
				throw new DataPacketCodecException("Attribute ID must be in range 0..254");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DataPacketCodecException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void writeAttributeFooter() {
		try {
			writeTerminator();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
