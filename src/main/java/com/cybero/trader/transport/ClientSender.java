package com.cybero.trader.transport;

import android.util.Log;

import com.cybero.trader.protocol.littleendian.LittleEndianOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * ClientSender.java
 * 
 * This class handles the simple process of sending messages to server.
 * The main operation is - receiving TransportMessage from Queue and composing it in buffer to send through socket outputStream.
  */
public class ClientSender extends Thread
{
	// Outgoing relay
	private LittleEndianOutputStream m_out;

	// Vector is a thread-safe ArrayList. It will be used to queue-up all the messages
	// for transport to the server.
	private Vector<TransportMessage> m_MessageQueue = new Vector<TransportMessage>();

	private TcpClientConnector conn;

	public ClientSender(TcpClientConnector to)
	{
		conn = to;
		m_out = new LittleEndianOutputStream(new BufferedOutputStream(conn.getOutputStream(), 8192));
	}

	/**
	 * Add message to queue
	 * 
	 * @param message
	 *            TransportMessage to be sent
	 */
	public synchronized void sendMessage(TransportMessage message)
	{
		/* add message(packet) to the queue. */
		m_MessageQueue.add(message);

		/* notify that guy in the streamer, we have another message to stream out. */
		notify();
	}

	/**
	 * Get next message from Queue, delete it after catching
	 * 
	 * @return TransportMessage
	 */
	private synchronized TransportMessage getNextMessageFromQueue() throws InterruptedException
	{
		/* spew data, when we have something to send on the stream. */
		while (!isInterrupted())
		{
			// Waits while the queue is empty. sendMessage and this method both synchronize on this
			// thread object, so its notify() wakes this wait().
			if (!m_MessageQueue.isEmpty())
			{
				// we have a message on the queue, get it!
				break;
			}

			try
			{
				// nope, no message in the queue, wait! access to the queue is
				// locked by this method - so no worry about anything else reading
				// while
				// we are in the wait state of the loop.
				wait();
			}
			catch (InterruptedException e)
			{
				// we were interrupted get out right away, and say bye
				// bye!
				Thread.currentThread().interrupt();
				e.printStackTrace();
				// The interrupt status is restored so run() stops. A null return means there is
				// nothing to send.
				return null;
			}
		}

		// access to the queue is still locked.
		TransportMessage message = m_MessageQueue.get(0);
		// Messages leave in the order they were queued.
		m_MessageQueue.removeElementAt(0);
		return message;
	}

	private void sendMessageToServer(TransportMessage message)
	{
		try
		{
			// Little-endian header: length, flags, then channel. A 4-byte block length follows
			// only for flags 0 or 1 with a non-zero block length.
			m_out.writeShort(message.getTransportMessageSize());
			m_out.writeByte(message.getFlags());
			m_out.writeByte(message.getChannel());

			if (message.getBlockDataLenght() != 0
					&& (message.getFlags() == 1 || message.getFlags() == 0))
				m_out.writeInt((int) message.getBlockDataLenght());

			m_out.write(message.getBuffer());
			// Flushes after every message, so it goes out at once despite the 8192-byte buffer.
			m_out.flush();

			Log.d(null, "Send message...");
		}
		catch (IOException e)
		{
			Log.d(null, "Error writing message to socket.");
			// Reports the same status code the connection sends after a failed connect attempt.
			conn.sendConnectionStatus(1);
			conn.forceReconnect();
		}
	}

	public void run()
	{
		try
		{
			while (!isInterrupted())
			{
				TransportMessage msg = getNextMessageFromQueue();

				if (msg != null)
					sendMessageToServer(msg);
			}
			// Reached only when the loop ends by interrupt.
			m_out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

        Log.d(null, "Sender thread is stoping...");
	}
}
