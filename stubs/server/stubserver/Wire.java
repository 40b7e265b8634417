// Stand-in: the wire format of the stand-in trading server (packet tree, binary codec and transport framing as the client reads them).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Packet trees with the encoding of the client's decoder: little-endian, ids 0..127, dates as seconds since 2000 UTC. */
public final class Wire {

	public static final int MAGIC = 0xFDD0;
	/** 2000-01-01T00:00:00Z in epoch milliseconds. */
	public static final long EPOCH_2000 = 946684800000L;

	private Wire() {
	}

	/** One packet or node: an id, attributes by id and child nodes in order. */
	public static final class Node {
		public final int id;
		public final Map<Integer, Object> attrs = new LinkedHashMap<>();
		public final List<Node> nodes = new ArrayList<>();

		public Node(int id) {
			this.id = id;
		}

		public Node put(int attr, Object value) {
			if (value != null)
				attrs.put(attr, value);
			return this;
		}

		public Node add(int nodeId) {
			Node n = new Node(nodeId);
			nodes.add(n);
			return n;
		}

		public Object get(int attr) {
			return attrs.get(attr);
		}

		public int getInt(int attr, int def) {
			Object v = attrs.get(attr);
			return v instanceof Number ? ((Number) v).intValue() : def;
		}

		public String getString(int attr) {
			Object v = attrs.get(attr);
			return v == null ? null : v.toString();
		}

		public List<Node> children(int nodeId) {
			List<Node> r = new ArrayList<>();
			for (Node n : nodes)
				if (n.id == nodeId)
					r.add(n);
			return r;
		}
	}

	// ---------------------------------------------------------------- encoding

	public static byte[] encode(Node packet) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(256);
		short16(out, MAGIC);
		short16(out, packet.id);
		writeBody(out, packet);
		return out.toByteArray();
	}

	private static void writeBody(ByteArrayOutputStream out, Node node) {
		for (Map.Entry<Integer, Object> e : node.attrs.entrySet()) {
			out.write(e.getKey());
			writeValue(out, e.getValue());
		}
		out.write(0xFF);
		for (Node child : node.nodes) {
			out.write(child.id);
			writeBody(out, child);
		}
		out.write(0xFF);
	}

	private static void writeValue(ByteArrayOutputStream out, Object v) {
		if (v instanceof Boolean) {
			out.write((Boolean) v ? 1 : 0);
		} else if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
			long x = ((Number) v).longValue();
			// the client's own compact scheme, so that values it reads as Integer decode as Integer
			if (x >= 0 && x <= 255) {
				out.write(2);
				out.write((int) x);
			} else if (x >= -128 && x < 0) {
				out.write(3);
				out.write((int) x);
			} else if (x >= -32768 && x <= 32767) {
				out.write(5);
				short16(out, (int) x);
			} else if (x >= Integer.MIN_VALUE && x <= Integer.MAX_VALUE) {
				out.write(7);
				int32(out, (int) x);
			} else {
				out.write(9);
				int32(out, (int) x);
				int32(out, (int) (x >>> 32));
			}
		} else if (v instanceof Float) {
			out.write(10);
			int32(out, Float.floatToIntBits((Float) v));
		} else if (v instanceof Double) {
			out.write(11);
			long b = Double.doubleToLongBits((Double) v);
			int32(out, (int) b);
			int32(out, (int) (b >>> 32));
		} else if (v instanceof Date) {
			out.write(15);
			int32(out, (int) Math.floorDiv(((Date) v).getTime() - EPOCH_2000, 1000L));
		} else if (v instanceof byte[]) {
			bytes(out, (byte[]) v, 16);
		} else {
			bytes(out, v.toString().getBytes(StandardCharsets.UTF_8), 18);
		}
	}

	/** tag8 with a one-byte length up to 255 bytes, else tag8+1 with a four-byte length. */
	private static void bytes(ByteArrayOutputStream out, byte[] b, int tag8) {
		if (b.length <= 255) {
			out.write(tag8);
			out.write(b.length);
		} else {
			out.write(tag8 + 1);
			int32(out, b.length);
		}
		out.write(b, 0, b.length);
	}

	static void short16(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
	}

	static void int32(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	// ---------------------------------------------------------------- decoding

	/** Decodes one DataPacket block. A client string or byte array over 255 bytes carries a one-byte length (the client's encoder writes no more); the root level recovers it. */
	public static Node decode(byte[] b) throws IOException {
		Reader r = new Reader(b, 0);
		if (r.u16() != MAGIC)
			throw new IOException("Wrong Packet format");
		Node packet = new Node(r.u16());
		r.readBody(packet, true);
		return packet;
	}

	private static final class Reader {
		final byte[] b;
		int pos;

		Reader(byte[] b, int pos) {
			this.b = b;
			this.pos = pos;
		}

		int u8() throws IOException {
			if (pos >= b.length)
				throw new IOException("end of packet");
			return b[pos++] & 0xFF;
		}

		int u16() throws IOException {
			return u8() | (u8() << 8);
		}

		int s32() throws IOException {
			return u16() | (u16() << 16);
		}

		long s64() throws IOException {
			return (s32() & 0xFFFFFFFFL) | ((long) s32() << 32);
		}

		/** Reads attributes and nodes; true when the root level finished the packet by recovering a short length. */
		boolean readBody(Node node, boolean root) throws IOException {
			for (int id = u8(); id != 0xFF; id = u8()) {
				int tag = u8();
				if ((tag == 17 || tag == 19) && root && !validLength()) {
					recoverShortLength(node, id, tag);
					return true;
				}
				node.attrs.put(id, value(tag));
			}
			for (int id = u8(); id != 0xFF; id = u8())
				readBody(node.add(id), false);
			return false;
		}

		private boolean validLength() {
			if (pos + 4 > b.length)
				return false;
			int len = (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8) | ((b[pos + 2] & 0xFF) << 16) | (b[pos + 3] << 24);
			return len >= 0 && pos + 4 + len <= b.length;
		}

		/** Tries lengths (low byte + 256k) until the rest of the packet parses to its end. */
		private void recoverShortLength(Node node, int id, int tag) throws IOException {
			int low = u8();
			for (int len = low; pos + len <= b.length; len += 256) {
				Reader rest = new Reader(b, pos + len);
				Node tail = new Node(node.id);
				try {
					rest.readBody(tail, true);
					if (rest.pos != b.length)
						continue;
				} catch (IOException e) {
					continue;
				}
				byte[] v = java.util.Arrays.copyOfRange(b, pos, pos + len);
				node.attrs.put(id, tag == 19 ? new String(v, StandardCharsets.UTF_8) : v);
				node.attrs.putAll(tail.attrs);
				node.nodes.addAll(tail.nodes);
				pos = b.length;
				return;
			}
			throw new IOException("bad length");
		}

		Object value(int tag) throws IOException {
			switch (tag) {
			case 0: return Boolean.FALSE;
			case 1: return Boolean.TRUE;
			case 2: return u8();
			case 3: return (int) (byte) u8();
			case 4: return u16();
			case 5: return (int) (short) u16();
			case 6: return s32() & 0xFFFFFFFFL;
			case 7: return s32();
			case 8: case 9: return s64();
			case 10: return Float.intBitsToFloat(s32());
			case 11: return Double.longBitsToDouble(s64());
			case 12: return s64() / 10000.0;
			case 13: return s32() / 10000.0;
			case 14: return s64();
			case 15: return new Date(EPOCH_2000 + s32() * 1000L);
			case 16: case 18: case 20: return array(tag, u8());
			case 17: case 19: case 21: return array(tag, s32());
			default: throw new IOException("Unknown Attribute type " + tag);
			}
		}

		private Object array(int tag, int n) throws IOException {
			int len = tag >= 20 ? n * 2 : n;
			if (len < 0 || pos + len > b.length)
				throw new IOException("bad length");
			byte[] v = java.util.Arrays.copyOfRange(b, pos, pos + len);
			pos += len;
			if (tag == 16 || tag == 17)
				return v;
			return new String(v, tag >= 20 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
		}
	}

	// ---------------------------------------------------------------- framing

	/** One block in new transport packets: size|flags|0|u32 len|body, the rest in packets of size|flags|0|body. */
	public static void writeBlock(OutputStream os, int flags, byte[] block) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(block.length + 16);
		int first = Math.min(block.length, 65535 - 6);
		short16(out, first + 6);
		out.write(flags);
		out.write(0);
		int32(out, block.length);
		out.write(block, 0, first);
		for (int off = first; off < block.length; ) {
			int n = Math.min(block.length - off, 65535 - 2);
			short16(out, n + 2);
			out.write(flags);
			out.write(0);
			out.write(block, off, n);
			off += n;
		}
		os.write(out.toByteArray());
		os.flush();
	}

	/** A transport packet with no data block (e.g. the stop-channel flag). */
	public static void writeControl(OutputStream os, int flags) throws IOException {
		os.write(new byte[] { 2, 0, (byte) flags, 0 });
		os.flush();
	}

	/** Reads transport packets: returns {flags, payload} (payload after the flags and channel bytes). */
	public static Object[] readTransport(DataInputStream in) throws IOException {
		int size;
		do {
			size = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
		} while (size == 0);
		if (size < 2)
			throw new IOException("bad transport size");
		int flags = in.readUnsignedByte();
		in.readUnsignedByte();
		byte[] payload = new byte[size - 2];
		in.readFully(payload);
		return new Object[] { flags, payload };
	}

	/** Joins the data-stream payloads of one flag into blocks of u32 length + body. */
	public static final class BlockStream {
		private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

		public List<byte[]> feed(byte[] payload) {
			pending.write(payload, 0, payload.length);
			byte[] all = pending.toByteArray();
			List<byte[]> blocks = new ArrayList<>();
			int p = 0;
			while (all.length - p >= 4) {
				int len = (all[p] & 0xFF) | ((all[p + 1] & 0xFF) << 8) | ((all[p + 2] & 0xFF) << 16) | (all[p + 3] << 24);
				if (len < 0 || all.length - p - 4 < len)
					break;
				blocks.add(java.util.Arrays.copyOfRange(all, p + 4, p + 4 + len));
				p += 4 + len;
			}
			pending.reset();
			pending.write(all, p, all.length - p);
			return blocks;
		}
	}
}
