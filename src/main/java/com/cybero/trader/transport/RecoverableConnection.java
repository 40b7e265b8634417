package com.cybero.trader.transport;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * A class that transparently establishes a socket connection to the remote peer, and automatically
 * reconnects to the remote peer after a connection abort.
 * 
 */
public class RecoverableConnection
{
	// Networking
	private Socket sock;

	// Set this to null to stop the thread
	private Thread auditor;

	// These addresses and ports are used for the networked connection
	private final String localAddr;
	private final String remoteAddr;
	private final int remotePort;
	private final int reconnectDelay;

	// Synchronization primitives
	private final Object reconnectLock = new Object();
	/**
	 * Only getSocket locks on this. The shown code never waits on it.
	 */
	private final Object succesfullConnection = new Object();

	// Flag to signal that we are (or not) connected
	private boolean connected = false;

	/**
	 * A false result or an exception counts as not connected. The auditor then sleeps and tries
	 * again.
	 */
	private final Callable<Boolean> afterConnectTask;

	private TcpClientConnector connector;

    /**
	 * Parametrized constructor
	 * 
	 * @param name
	 *            Name of thread that runs the socket connection
	 * @param locAddr
	 *            Local network address to bind the socket to (set to "0.0.0.0" to have the actual
	 *            address assigned automatically)
	 * @param remAddr
	 *            Remote network address to connect to
	 * @param remPort
	 *            Remote network port to connect to
	 * @param reconDelay
	 *            Connect timeout and delay between consecutive reconnection attempts
	 * @param afterConnTask
	 *            A task to evaluate after having successfully connected to the remote peer. Set to
	 *            null to do nothing.
	 * @param conn
	 *            Parent TCP connector
	 */
	public RecoverableConnection(final String name, final String locAddr, final String remAddr, final int remPort,
			final int reconDelay, final Callable<Boolean> afterConnTask , final TcpClientConnector conn)
			throws IOException
	{
		// Configure parameters:
		localAddr = locAddr;
		remoteAddr = remAddr;
		remotePort = remPort;
		reconnectDelay = reconDelay;
		afterConnectTask = afterConnTask;
		connector = conn;

		// Port 0 lets the system choose a local port.
		sock = new Socket();
		// bind local address:
		sock.bind(new InetSocketAddress(InetAddress.getByName(localAddr), 0));

		// Start a helper thread to monitor the socket and reconnect if necessary
		auditor = new Thread(new Auditor(), name);
		// The Auditor object runs inside a new Thread named by name, not as its own thread.
		auditor.start();
	}

	/*
	 * Embedded Auditor thread class
	 */
	private class Auditor extends Thread
	{
		public void run()
		{
			// As long as this instance exists the thread will continue to run. Once the object is
			// destroyed the reference to the thread will be null and the thread should also exit
			// in turn:
			Thread thisThread = Thread.currentThread();

			// The loop ends once closeConnection sets auditor to null. This is checked while
			// waiting on a connection and between connection rounds.
			while (thisThread == auditor)
			{
				try
				{
                    Log.d(null, "Try to connect: "+remoteAddr + ":" + remotePort);
                    // Status 8 is sent before each attempt and 1 after each failure.
                    connector.sendConnectionStatus(8);
                    // reconnectDelay also serves as the connect timeout in milliseconds.
                    sock.connect(new InetSocketAddress(InetAddress.getByName(remoteAddr), remotePort), reconnectDelay);

					// Successfully connected.
					if (afterConnectTask != null)
					{
						// Try to execute the task; if no error occurs, we are really
						// connected to the remote peer.
						try
						{
							connected = afterConnectTask.call();
						}
						catch (Exception e)
						{
							connected = false;
						}
					}
					else
						connected = true;

					// Wait until a reconnect is forced
					synchronized (reconnectLock)
					{
						// Interrupts are ignored here. Only forceReconnect or closeConnection
						// notifying ends this wait.
						while (connected && thisThread == auditor)
						{
							try
							{
								reconnectLock.wait();
							}
							catch (InterruptedException e)
							{
							}
						}
					} // synchronized
				}
				catch (IOException e)
				{
                    e.printStackTrace();
					connected = false;
                    connector.sendConnectionStatus(1);
					try
					{
						sock.close();
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
				// Delay this Auditor thread so that it does not needlessly consume system
				// resources when the remote server is unreachable at the moment. After having
				// waited this interval the while loop is entered again where an attempt to
				// establish a new connection with the peer is made.
				try
				{
					// Also applies after a forced reconnect, so attempts are at least
					// reconnectDelay apart.
					Thread.sleep(reconnectDelay);
				}
				catch (InterruptedException e)
				{
				}

				// This creates a new Socket object, terminating the old connection if
				// necessary.
				try
				{
					// A closed Socket cannot connect again, so a fresh one is made and bound each
					// round. Errors are ignored, and the next connect then fails and retries.
					synchronized (reconnectLock)
					{
						if (thisThread != auditor)
							break;
						sock.close();
						sock = new Socket();

						// bind local address:
						sock.bind(new InetSocketAddress(InetAddress.getByName(localAddr), 0));
					}
				}
				catch (IOException e)
				{
				}

			} // while
		}
	} // Auditor

    public Socket getSocket()
    {
        synchronized (succesfullConnection)
        { return sock; }
    }

	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Provide a way to force the connection to die.
	 */
	public void forceReconnect()
	{
		// Changing the flag and notifying under reconnectLock ensures the waiting auditor sees
		// connected as false.
		synchronized (reconnectLock)
		{
		    connector.closeListenerReader();
			connected = false;
			reconnectLock.notify();
		}
	}
	
	public void closeConnection() 
	{
		System.out.println("Closing recoverable connection.");
		
        connector.closeListenerReader();
		synchronized (reconnectLock)
		{
			// Tells the auditor to exit after its current round.
			auditor = null; 
			connected = false;
			reconnectLock.notify();

			try
			{
				if (sock != null)
					sock.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void finalize()
	{
		System.out.println("Call finalise block.");
		// Runs only if and when the garbage collector finalizes this object.
		closeConnection();
	}
}
