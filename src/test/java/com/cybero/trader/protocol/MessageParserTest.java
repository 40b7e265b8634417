package com.cybero.trader.protocol;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.cybero.trader.protocol.littleendian.LittleEndianInputStream;
import com.cybero.trader.protocol.littleendian.LittleEndianOutputStream;
import com.cybero.trader.transport.MessageParser;
import com.cybero.trader.transport.TcpClientConnector;
import com.cybero.trader.transport.TransportMessage;

/**
 * transport.MessageParser rebuilding "u32 LE length + body" blocks from the payloads of flag-0/1
 * packets. Excluded from the test build (pom.xml property test.exclude) until transport/ compiles.
 */
public class MessageParserTest {

	/** Keeps the blocks the parser hands on; made without its constructor, which would connect. */
	static class Blocks extends TcpClientConnector {
		List<byte[]> blocks;

		Blocks() throws IOException {
			super(null, null, 0, null, null, null);
		}

		@Override
		public void process(TransportMessage message) {
			blocks.add(message.getBuffer());
		}

		static Blocks make() throws Exception {
			Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			f.setAccessible(true);
			Object unsafe = f.get(null);
			Blocks b = (Blocks) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Blocks.class);
			b.blocks = new ArrayList<>();
			return b;
		}
	}

	private static byte[] body(int length, int seed) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++)
			b[i] = (byte) (seed + i);
		return b;
	}

	@Test
	public void blocksSplitAcrossReads() throws Exception {
		byte[][] bodies = { body(100, 1), body(5, 50), body(3, 90) };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		LittleEndianOutputStream out = new LittleEndianOutputStream(bytes);
		for (byte[] b : bodies) {
			out.writeInt(b.length);
			out.write(b);
		}
		LittleEndianInputStream in = new LittleEndianInputStream(new ByteArrayInputStream(bytes.toByteArray()));

		Blocks conn = Blocks.make();
		MessageParser parser = new MessageParser(conn);
		// half a length; its rest + 28 body bytes; the rest of the body + the whole next length;
		// then a body and one more whole block in one read
		for (int read : new int[] { 2, 30, 76, 12 })
			parser.parseStream(read, in);

		assertEquals(3, conn.blocks.size());
		for (int i = 0; i < 3; i++)
			assertArrayEquals(bodies[i], conn.blocks.get(i));
		assertEquals(-1, in.read());
	}

	@Test(expected = IOException.class)
	public void negativeLengthIsRejected() throws Exception {
		LittleEndianInputStream in = new LittleEndianInputStream(new ByteArrayInputStream(new byte[] { 0, 0, 0, (byte) 0x80 }));
		new MessageParser(Blocks.make()).parseStream(4, in);
	}
}
