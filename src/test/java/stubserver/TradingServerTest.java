package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cybero.trader.protocol.BinaryDecoder;
import com.cybero.trader.protocol.BinaryEncoder;
import com.cybero.trader.protocol.DataPacket;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.protocol.littleendian.LittleEndianInputStream;
import com.cybero.trader.protocol.littleendian.LittleEndianOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Speaks to the stand-in trading server with the client's own codec and framing. */
public class TradingServerTest {

	private TradingServer server;
	private Socket socket;
	private LittleEndianInputStream in;
	private LittleEndianOutputStream out;
	private int lastFlags;

	@Before
	public void setUp() throws Exception {
		server = TradingServer.start(0);
		socket = new Socket("127.0.0.1", server.getPort());
		socket.setSoTimeout(10000);
		in = new LittleEndianInputStream(socket.getInputStream());
		out = new LittleEndianOutputStream(socket.getOutputStream());
	}

	@After
	public void tearDown() throws Exception {
		socket.close();
		server.close();
	}

	/** Channel request, Init, then Login as TcpClientConnector sends them. */
	private void login(String user, String password) throws Exception {
		byte[] module = "demo".getBytes(), conn = "Application=trader3".getBytes();
		out.writeShort(3 + module.length + conn.length);
		out.writeByte(0x80);
		out.writeByte(0);
		out.writeByte(module.length);
		out.write(module);
		out.write(conn);
		byte[] salt = (byte[]) next().getAttributeValues().getAttributeValue(0);
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(MessageDigest.getInstance("SHA-1").digest(password.getBytes()));
		md.update(salt);
		DataPacket p = new DataPacket(1);
		p.addAttribute(0, user);
		p.addAttribute(1, md.digest());
		p.addAttribute(2, "1.0");
		p.addAttribute(3, "ANDROID15");
		send(p);
		DataPacket instruments = new DataPacket(2);
		instruments.addAttribute(0, 0);
		send(instruments);
		send(new DataPacket(3));
	}

	private void send(DataPacket p) throws Exception {
		BinaryEncoder encoder = new BinaryEncoder();
		encoder.encode(p);
		byte[] body = encoder.toByteArray();
		out.writeShort(6 + body.length);
		out.writeByte(1);
		out.writeByte(0);
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}

	/** The next data block (one block per transport packet, as the server sends them); null for a control packet. */
	private DataPacket next() throws Exception {
		int size = in.readUnsignedShort();
		lastFlags = in.readUnsignedByte();
		in.readUnsignedByte();
		if (lastFlags > 1)
			return null;
		int len = in.readInt();
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		byte[] buf = new byte[size - 6];
		in.read(buf, 0, buf.length);
		block.write(buf);
		while (block.size() < len) {
			buf = new byte[in.readUnsignedShort() - 2];
			in.readUnsignedByte();
			in.readUnsignedByte();
			in.read(buf, 0, buf.length);
			block.write(buf);
		}
		return new BinaryDecoder(block.toByteArray()).decode();
	}

	private DataPacket next(int id) throws Exception {
		for (DataPacket p = next(); ; p = next())
			if (p != null && p.getPacketId() == id)
				return p;
	}

	@Test
	public void loginGivesInstrumentsAndAccounts() throws Exception {
		login("demo", "demo123");
		DataPacket auth = next(1);
		assertEquals(Boolean.TRUE, auth.getAttributeValues().getAttributeValue(0));
		assertNotNull(auth.getAttributeValues().getAttributeValue(3));
		assertEquals(6, next(2).getNodes().count());
		DataPacket delta = next(100);
		assertNotNull(delta.getAttributeValues().getAttributeValue(0));
		PacketNode[] accounts = delta.getNodes().GetNodesById(2);
		assertEquals(2, accounts.length);
		assertEquals(1001, accounts[0].getAttributeValues().getAttributeValue(0));
		assertEquals(10000.0, accounts[0].getNodes().GetNodesById(3)[0].getAttributeValues().getAttributeValue(0));
		assertEquals("EURUSD", delta.getNodes().GetNodesById(1)[0].getAttributeValues().getAttributeValue(1));

		DataPacket order = new DataPacket(212);
		order.addAttribute(0, 7);
		order.addAttribute(1, "command=market\r\nmode=3\r\naccount=1001\r\nsymbol=EURUSD\r\nvolume=2000\r\naction=buy\r\ntarget=auto\r\n");
		send(order);
		PacketNode reply = null;
		while (reply == null)
			for (PacketNode n : next(100).getNodes().GetNodesById(7))
				reply = n;
		assertEquals(3, reply.getAttributeValues().getAttributeValue(1));
		assertEquals(0, reply.getAttributeValues().getAttributeValue(2));
		assertEquals(2000, server.positionVolume(1001, "EURUSD"));

		DataPacket chart = new DataPacket(208);
		chart.addAttribute(0, "EURUSD");
		chart.addAttribute(1, 60);
		chart.addAttribute(2, Integer.MAX_VALUE);
		chart.addAttribute(3, -1024);
		send(chart);
		assertEquals(1024 * 24, ((byte[]) next(101).getAttributeValues().getAttributeValue(5)).length);
	}

	@Test
	public void wrongPasswordGetsLoginError() throws Exception {
		login("demo", "nope");
		DataPacket auth = next(1);
		assertEquals(Boolean.FALSE, auth.getAttributeValues().getAttributeValue(0));
		assertEquals(1, auth.getAttributeValues().getAttributeValue(2));
		assertTrue(next() == null && lastFlags == 0x82);
	}
}
