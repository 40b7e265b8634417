package com.cybero.trader.transport;

import android.util.Log;

import com.cybero.trader.protocol.littleendian.LittleEndianInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * ClientListener.java
 * 
 * This class handles the simple process of receiving messages from server.
 * Firstly, it takes a message from a socket inputStream.
 * After it completing the message, send it to {@link TcpClientConnector}
 */
public class ClientListener extends Thread
{
	// Input stream from a server
	private LittleEndianInputStream m_in;

	// TransportMessages being assembled from the packets received from the network,
	// one per priority
	TransportMessage temp_msg_low, temp_msg_high;

	/**
	 * The packet most recently read by run(), before it is assembled.
	 */
	TransportMessage temp_msg;


	// TCP connection
	private TcpClientConnector conn;

	/**
	 * True while the next flag-0 packet starts a new block and so carries a 4-byte block length.
	 */
	private boolean firstDataPortionLowPrior = true;

	/**
	 * Same as above for flag-1 packets, which completeMessage handles as Priority.Normal.
	 */
	private boolean firstDataPortionHighPrior = true;

	/**
	 * Parameterized constructor.
	 * 
	 * @param to
	 *            Parent TCP connection
	 */
	public ClientListener(TcpClientConnector to)
	{
		conn = to;
		m_in = new LittleEndianInputStream(new BufferedInputStream(conn.getInputStream(), 8192));
	}

	/**
	 * Assembles packets into messages and passes complete messages to the connection.
	 * 
	 * @param message
	 *            TransportMessage which is received from socket and to be assembled.
	 */
	public void completeMessage(TransportMessage message)
	{
		// A packet that already holds its whole block is passed on as is. The next packet of that
		// priority must then start a new block.
		if (message.isFull())
		{
			if (message.getPriority() == Priority.Low)
				firstDataPortionLowPrior = true;
			else if (message.getPriority() == Priority.Normal)
				firstDataPortionHighPrior = true;

			conn.process(message);
		}
		else
		{
			if (message.isFirst() && message.getPriority() == Priority.Low)
			{
				// The first packet of a block seeds the accumulator. Continuation packets of the
				// same priority append to it until it is full.
				temp_msg_low = new TransportMessage(message.getBuffer());
				temp_msg_low.setBlockDataSize(message.getBlockDataFromFirstPacket());
				temp_msg_low.setFlags(message.getFlags());
			}
			else if (!message.isFirst() && message.getPriority() == Priority.Low)
			{
				temp_msg_low.addToBuffer(message.getBuffer());

				if (temp_msg_low.isFull())
				{
					firstDataPortionLowPrior = true;
					conn.process(temp_msg_low);
				}
			}
			else if (message.isFirst() && message.getPriority() == Priority.Normal)
			{
				temp_msg_high = new TransportMessage(message.getBuffer());
				temp_msg_high.setBlockDataSize(message.getBlockDataFromFirstPacket());
				temp_msg_high.setFlags(message.getFlags());
			}
			else if (!message.isFirst() && message.getPriority() == Priority.Normal)
			{
				temp_msg_high.addToBuffer(message.getBuffer());

				if (temp_msg_high.isFull())
				{
					firstDataPortionHighPrior = true;
					conn.process(temp_msg_high);
				}
			}
		}

	}

	/**
	 * Reads packets until the thread is interrupted
	 */
	public void run()
	{

		try
		{
			// available() is polled without blocking, so an interrupt is seen between packets.
			// Reading a packet itself blocks until all its bytes arrive.
			while (!isInterrupted())
			{
				if (m_in.available() > 0)
				{
					temp_msg = new TransportMessage();
					readChannelMessage(temp_msg);

					completeMessage(temp_msg);
				}
			}
			m_in.close();
		}
		catch (IOException e)
		{
			// Any read failure, including an invalid length, asks the connection to reconnect.
			e.printStackTrace();
			Log.d(null, "Error listening port.");
			conn.forceReconnect();
		}
		
        Log.d(null, "Listener thread is stoping...");
	}

	/**
	 * Parses a message stream. Head format: - Packet length (2 bytes, 0 - heartbeat); -
	 * Priority flag (0 - low, 1 - normal); - Encoding (1 byte).
	 * 
	 * @param msg transport message
	 * @throws IOException
	 */
	private void readChannelMessage(TransportMessage msg) throws IOException
	{
		// Little-endian header. The length counts the flags byte, the encoding byte and the
		// payload; a length of 0 is a heartbeat with nothing after it.
		int packetDataSize = m_in.readUnsignedShort();
		if (packetDataSize == 0)
			msg.setFlags(255); // heartbeat
		else
		{
			// A non-heartbeat packet must hold at least the flags and encoding bytes.
			if (packetDataSize < 1 + 1)
				throw new IOException("Invalid packet length: " + packetDataSize);

			int flags = m_in.readUnsignedByte();

			m_in.readUnsignedByte(); // encoding

			msg.setFlags(flags);

			if ((flags == 1) && firstDataPortionHighPrior)
			{
				// first packet
				msg.setIsFirst(true);

				firstDataPortionHighPrior = false;

				long BlockDataSize = m_in.readUnsignedInt();

				// The header is flags + encoding + 4-byte block length. Example: a packet length
				// of 10 leaves 4 payload bytes.
				final int LengthBytes = 1 + 1 + 4;

				if (packetDataSize < LengthBytes)
					throw new IOException("Invalid packet length: " + packetDataSize);

				byte[] data = new byte[packetDataSize - LengthBytes];

				for (int i = 0; i < packetDataSize - LengthBytes; i++)
				{
					data[i] = (byte) m_in.readByte();
				}

				msg.setBlockDataSize(BlockDataSize);

				// An empty payload leaves the message buffer unset.
				if (data.length > 0)
					msg.setBuffer(data);
			}
			else if ((flags == 1 && !firstDataPortionHighPrior))
			{
				msg.setIsFirst(false);

				// A continuation packet has no block length. Example: a packet length of 10 leaves
				// 8 payload bytes.
				final int LengthBytes = 1 + 1;

				byte[] data = new byte[packetDataSize - LengthBytes];

				for (int i = 0; i < packetDataSize - LengthBytes; i++)
				{
					data[i] = (byte) m_in.readByte();
				}

				if (data.length > 0)
					msg.setBuffer(data);
			}
			else if ((flags == 0) && firstDataPortionLowPrior)
			{
				// first packet
				msg.setIsFirst(true);

				firstDataPortionLowPrior = false;

				long BlockDataSize = m_in.readUnsignedInt();

				final int LengthBytes = 1 + 1 + 4;

				if (packetDataSize < LengthBytes)
					throw new IOException("Invalid packet length: " + packetDataSize);

				byte[] data = new byte[packetDataSize - LengthBytes];

				for (int i = 0; i < packetDataSize - LengthBytes; i++)
				{
					data[i] = (byte) m_in.readByte();
				}

				msg.setBlockDataSize(BlockDataSize);

				if (data.length > 0)
					msg.setBuffer(data);
			}
			else if ((flags == 0 && !firstDataPortionLowPrior))
			{
				msg.setIsFirst(false);

				final int LengthBytes = 1 + 1;

				byte[] data = new byte[packetDataSize - LengthBytes];

				for (int i = 0; i < packetDataSize - LengthBytes; i++)
				{
					data[i] = (byte) m_in.readByte();
				}

				if (data.length > 0)
					msg.setBuffer(data);
			}

			else
			{
				// first packet
				msg.setIsFirst(true);

				// Any flag other than 0 or 1 is a self-contained packet with no block length.
				// Neither priority's first-packet state changes.
				final int LengthBytes = 1 + 1;

				byte[] data = new byte[packetDataSize - LengthBytes];

				for (int i = 0; i < packetDataSize - LengthBytes; i++)
				{
					data[i] = (byte) m_in.readByte();
				}

				if (data.length > 0)
					msg.setBuffer(data);
			}

		}
	}
}
