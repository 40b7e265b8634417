/*
 * Checks the binary DataPacket codec in two ways. It pins fixed byte layouts for an empty packet
 * and a date, and it round-trips packets through BinaryEncoder and BinaryDecoder for every
 * attribute type, nested nodes and dates far from 2000. The date test changes the default time
 * zone, which the After method puts back.
 */
package com.cybero.trader.protocol;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** The DataPacket codec as the client uses it: BinaryEncoder.encode/toByteArray and BinaryDecoder.decode. */
public class CodecTest {

	/**
	 * Captured when JUnit builds the instance for each test, before that test changes the default.
	 */
	private final TimeZone m_Zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(m_Zone);
	}

	private static DataPacket roundTrip(DataPacket packet) throws Exception {
		BinaryEncoder encoder = new BinaryEncoder();
		encoder.encode(packet);
		return new BinaryDecoder(encoder.toByteArray()).decode();
	}

	private static byte[] encode(DataPacket packet) {
		BinaryEncoder encoder = new BinaryEncoder();
		encoder.encode(packet);
		return encoder.toByteArray();
	}

	private static Object value(AttributeCollection attrs, int key) {
		return attrs.getNodeAttribute(key).getValue();
	}

	@Test
	public void emptyPacketBytes() {
		// Pins the whole frame of a packet with id 3 and nothing in it, so any change to the
		// framing fails here.
		assertArrayEquals(new byte[] { (byte) 0xD0, (byte) 0xFD, 3, 0, -1, -1 }, encode(new DataPacket(3)));
	}

	@Test
	public void everyTypeAndNestedNodes() throws Exception {
		char[] chars = new char[300];
		Arrays.fill(chars, 'x');
		String longText = new String(chars); // over 255 bytes: tag 0x13 and a four-byte length
		byte[] longBytes = new byte[70000];
		// 70000 is more than two bytes can count, and the 7 at the end shows the tail is not cut
		// off.
		longBytes[69999] = 7;

		DataPacket packet = new DataPacket(212);
		packet.addAttribute(0, "EURUSD");
		packet.addAttribute(1, longText);
		packet.addAttribute(2, 200);
		packet.addAttribute(3, -5);
		packet.addAttribute(4, -200);
		packet.addAttribute(5, 100000);
		// 2^40 is outside int range and must come back as a Long.
		packet.addAttribute(6, 1L << 40);
		packet.addAttribute(7, 1.2345d);
		packet.addAttribute(8, true);
		packet.addAttribute(9, false);
		packet.addAttribute(10, new byte[] { 1, 2, 3 });
		packet.addAttribute(11, longBytes);
		// A BigDecimal comes back as a Double, hence the tolerance in its check.
		packet.addAttribute(12, new BigDecimal("12.3456"));
		PacketNode node = packet.addNode(7);
		node.addAttribute(0, 42);
		node.addNode(3).addAttribute(1, "child");
		// Two sibling nodes share id 7; both must survive, in the order they were added.
		packet.addNode(7).addAttribute(0, 43);

		DataPacket back = roundTrip(packet);
		AttributeCollection a = back.getAttributes();
		assertEquals(212, back.getPacketId());
		// Keys 0 to 12 make 13 attributes.
		assertEquals(13, a.count());
		assertEquals("EURUSD", value(a, 0));
		assertEquals(longText, value(a, 1));
		assertEquals(Integer.valueOf(200), value(a, 2));
		assertEquals(Integer.valueOf(-5), value(a, 3));
		assertEquals(Integer.valueOf(-200), value(a, 4));
		assertEquals(Integer.valueOf(100000), value(a, 5));
		assertEquals(Long.valueOf(1L << 40), value(a, 6));
		assertEquals(Double.valueOf(1.2345d), value(a, 7));
		assertEquals(Boolean.TRUE, value(a, 8));
		assertEquals(Boolean.FALSE, value(a, 9));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) value(a, 10));
		assertArrayEquals(longBytes, (byte[]) value(a, 11));
		assertEquals(12.3456, (Double) value(a, 12), 1e-9);

		assertEquals(2, back.getNodes().count());
		PacketNode n = back.getNodes().getNode(0);
		assertEquals(7, n.get_NodeId());
		assertEquals(Integer.valueOf(42), value(n.getAttributes(), 0));
		assertEquals(3, n.getNodes().getNode(0).get_NodeId());
		assertEquals("child", value(n.getNodes().getNode(0).getAttributes(), 1));
		assertEquals(Integer.valueOf(43), value(back.getNodes().getNode(1).getAttributes(), 0));
	}

	@Test
	public void dateIsSecondsSince2000Utc() throws Exception {
		// Encoding in one zone and decoding in another shows that the value does not depend on
		// local time.
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
		long utc2020 = 1577836800000L; // 2020-01-01T00:00:00Z
		DataPacket packet = new DataPacket(1);
		packet.addAttribute(3, new Date(utc2020 + 250)); // milliseconds are dropped

		byte[] bytes = encode(packet);
		// Twenty years with five leap days make 7305 days; 7305 × 86400 = 631152000.
		int seconds = 631152000; // 2020-01-01 less 2000-01-01, in seconds
		// The seconds follow low byte first, as the shifts show.
		assertArrayEquals(new byte[] { (byte) 0xD0, (byte) 0xFD, 1, 0, 3, 0x0f, (byte) seconds, (byte) (seconds >> 8),
				(byte) (seconds >> 16), (byte) (seconds >> 24), -1, -1 }, bytes);

		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
		DataPacket back = new BinaryDecoder(bytes).decode();
		// The decoded instant is exact UTC, with the 250 ms gone.
		assertEquals(new Date(utc2020), value(back.getAttributes(), 3));

		// dates beyond the small format's 68 years either side of 2000 go as ticks
		packet = new DataPacket(1);
		packet.addAttribute(3, new Date(4102444800250L)); // 2100-01-01T00:00:00.250Z
		packet.addAttribute(4, new Date(-2208988800000L)); // 1900-01-01T00:00:00Z
		back = roundTrip(packet);
		// Ticks, unlike seconds, keep the 250 ms.
		assertEquals(new Date(4102444800250L), value(back.getAttributes(), 3));
		assertEquals(new Date(-2208988800000L), value(back.getAttributes(), 4));
	}
}
