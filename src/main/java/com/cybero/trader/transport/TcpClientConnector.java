/*
 * Runs a client session over a RecoverableConnection and its login handshake. A callback handed to
 * the connection replaces the sender and listener threads and sends the channel request. Messages
 * passed to process are decoded and routed by packet id, mostly to Data handlers. The init packet
 * triggers a login carrying a SHA-1 digest, and the authenticated packet records either success or
 * the error and lock status.
 */
package com.cybero.trader.transport;

import android.util.Log;

import com.cybero.trader.Data;
import com.cybero.trader.protocol.BinaryDecoder;
import com.cybero.trader.protocol.BinaryEncoder;
import com.cybero.trader.protocol.DataPacket;
import com.cybero.trader.protocol.DataPacketCodecException;
import com.cybero.trader.protocol.NodeAttribute;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class TcpClientConnector {
	
	private int userId;
	private String username;
	private Data main_data;
	private byte[] password;
	/**
	 * True from sendChannelRequest until an authenticated packet reports success; while it is
	 * true, a message with flag 130 also closes the whole connection.
	 */
	private boolean waitForConnect;
	private RecoverableConnection conn;
	private ClientSender sender;
	private ClientListenerNew listener;
	private int m_Error;
	private Date m_DataReg;
	private boolean m_Connect;
	private int m_LockStatus;
	private static String hexits = "0123456789ABCDEF";
	

	public TcpClientConnector(String sLocalAddress, String sAddress, int port,
			String sUsername, byte[] passwordHash, Data _main_data	) throws IOException 
	{
		
		main_data = _main_data;
		password = passwordHash;
		username = sUsername;
		// The connection's thread may connect before conn is set; its first calls here are
		// synchronized, so they wait for this block and find conn set.
		synchronized (this) {
		conn = new RecoverableConnection("Recoverable transport connection",
								sLocalAddress,
								sAddress,
								port,
								30000,
			new Callable<Boolean>()
			{
				// Tears down any previous sender and listener first, so one pair runs at a time;
				// returns false without sending the channel request if creating or starting the
				// new pair throws.
				@Override
				public Boolean call()				
				{		
					closeListenerReader();
					try
					{
						sender = new ClientSender(TcpClientConnector.this);					
						listener = new ClientListenerNew(TcpClientConnector.this);
						sender.start();
						listener.start();
					}
					catch(Exception ex)
					{
						return false;
					}
					sendChannelRequest();
					return true;
				}
			},				
			this
		);
		}
		
	};
	
	/**
	 * Writes each byte as two uppercase hex digits and a space, with an extra space before every
	 * eighth byte and a line break before every sixteenth after the first; 17 bytes start a second
	 * line.
	 */
	private static String toHex(byte[] block)
	{
		System.out.println("--------New Packet--------");
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<block.length; ++i)
		{
			if (i%8==0)
				buf.append(" ");
			
			if (i%16==0 && i!=0)
				buf.append("\n");
			buf.append(hexits.charAt((block[i] >>> 4) & 0x0F));
			buf.append(hexits.charAt(block[i] & 0x0F));
			buf.append(" ");
			
		}
		return buf.toString();
	}
	
	public boolean isConnected()
	{
		if(conn != null)
			return conn.isConnected();
		else
		return false;
	}
	
	
	/**
	 * Interrupts both threads and drops the references, so a later setup starts fresh and
	 * sendDataPacket ignores packets meanwhile. Reports connection status 9 every time, even when
	 * nothing was running.
	 */
	public synchronized void closeListenerReader()
	{
		if (listener != null)
			listener.interrupt();
		
		if (sender != null)
			sender.interrupt();
		
		listener = null;
		sender = null;
		
		sendConnectionStatus(9);
	}
	
	public OutputStream getOutputStream(){
		OutputStream os = null;
		try {
			os =conn.getSocket().getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return os;
	}
	
	public InputStream getInputStream(){
		InputStream is = null;
		try {
			is = conn.getSocket().getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Request layout is one length byte, then the module name bytes, then the connection string
	 * bytes with no terminator: module "abc" and connection "xy" give 6 bytes starting with 3. The
	 * flag is set before the buffer so setBuffer counts no block-length field, giving a packet
	 * size of 8.
	 */
	public void sendChannelRequest()
	{
		waitForConnect = true;
		String moduleName = main_data.getModuleName();
		String sConnString = main_data.getConnectionString();
		
		TransportMessage tr_m = new TransportMessage();	
		byte[] moduleBytes = moduleName.getBytes();
		byte[] connBytes = sConnString.getBytes();
		byte[] request = new byte[moduleBytes.length + connBytes.length + 1];
		ByteBuffer b = ByteBuffer.wrap(request );
		b.put((byte)moduleBytes.length);
		b.put(moduleBytes);
		b.put(connBytes);
		tr_m.setFlags(128);
		tr_m.setBuffer(b.array());
		
		sender.sendMessage(tr_m);    
	}
	

	public synchronized void forceReconnect()
	{
		closeListenerReader();
		
		if(conn != null)
			conn.forceReconnect();
	}

	/**
	 * Flags 0 and 1 carry an encoded DataPacket; an empty buffer or one that fails to decode
	 * yields null and is dropped. Flags other than 0, 1 and 130 are ignored.
	 */
	public void process(TransportMessage message) {
		switch (message.getFlags()) 
		{
			case 0:
			case 1:
				DataPacket packet = parse(message);
				if (packet != null)
					dataPacketReceived(packet);
				break;
			case 130: 
				conn.forceReconnect();// try to reconnect;
				// Only during the handshake does this flag end the session: status 2 is reported,
				// and the connection is then closed and nulled.
				if(waitForConnect == true)
				{
					sendConnectionStatus(2);
					closeConnection();
				}
				break;
		}
	}
	
	private void dataPacketReceived(DataPacket packet) {
		int id = packet.getPacketId();
	    Log.d(null,"Handle packet: " + id);
		// Ids 0 and 1 drive the login handshake here; the rest go to the matching Data handler,
		// and unknown ids are dropped after logging.
		switch(id) {
			case 0:
				onPacketInit(packet);
				break;			
			case 1:
				onPacketAuthenticated(packet);
				break;
			case 2:
				main_data.onPacketInstruments(packet);
				break;
			case 100:
				main_data.onPacketDelta(packet);
				break;
			case 101:
				main_data.onPacketChart(packet);
				break;
			case 104:
				main_data.onPacketNews(packet);
				break;
			case 254:
				main_data.onPacketRemoteCall(packet);
				break;
		}
	}

	/**
	 * Attribute 0 holds the success flag. On success it reads the user id from attribute 1 and the
	 * date from node attribute 3, then initializes Data. On failure it keeps attribute 2 as the
	 * error code and attribute 5 as the lock status, or 0 when attribute 5 is absent.
	 */
	private void onPacketAuthenticated(DataPacket packet) {
		Boolean _connect = (Boolean)packet.getAttributeValues().getAttributeValue(0);
		m_Connect = (Boolean)packet.getAttributeValues().getAttributeValue(0);
				
		if (_connect)		
		{
			sendConnectionStatus(3);
			userId = (Integer)packet.getAttributeValues().getAttributeValue(1);
			waitForConnect = false;
			NodeAttribute attrData = packet.getAttributes().getNodeAttribute(3);
			if (attrData != null) 
			{			
				m_DataReg = (Date)attrData.getValue();
			}
			else
			{
				// no date attribute: push it far into the future
				Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				c.add(Calendar.YEAR, 1000);
				m_DataReg = c.getTime();
			}
			
			main_data.initialize();
		}
		else
		{
			m_Error =  ((Integer)packet.getAttributeValues().getAttributeValue(2)).intValue();
			Integer _lockStatus = (Integer)packet.getAttributeValues().getAttributeValue(5);
			if (_lockStatus == null)
				m_LockStatus = 0;
			else
				m_LockStatus = _lockStatus;
		}
		
		
	}
	
	public Date getDataReg() {
		return m_DataReg;
	}
	
	public boolean getConnect() {
		return m_Connect;
	}
	
	public int getError() {
		return m_Error;
	}
	
	public void setError(int value)
	{
		m_Error = value;
	}

	/**
	 * The digest is SHA-1 over the stored password hash followed by the bytes in attribute 0 of
	 * the init packet. After sending the login it refreshes instruments and sends an
	 * attribute-less packet with id 3.
	 */
	private void onPacketInit(DataPacket packet) {
		byte[] p = password;
		String u = username; 
	    byte[] secureURL = (byte[])packet.getAttributeValues().getAttributeValue(0);  
	    byte[] digest = new byte[20];
    try
		{
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(p, 0, p.length);
            md.update(secureURL, 0, secureURL.length);
            digest = md.digest();
        }
        catch(NoSuchAlgorithmException e)
		{
        	e.printStackTrace();
        }
		
    	DataPacket packet_login = new DataPacket(1);
    	//login, password
        packet_login.addAttribute(0, u);
        packet_login.addAttribute(1, digest);
        packet_login.addAttribute(2, main_data.getVersion());
        packet_login.addAttribute(3, main_data.getSysVersion());
        
        sender.sendMessage(serialize(packet_login));
    	main_data.updateInstruments();
    	
    	DataPacket dp = new DataPacket(3);
    	sender.sendMessage(serialize(dp));
        
	}

	private DataPacket parse(TransportMessage msg) {
		DataPacket result = null;
		if (msg.getBuffer() != null && msg.getBuffer().length != 0) 
		{
			BinaryDecoder decoder = new BinaryDecoder(msg.getBuffer());
			try 
			{
				result = decoder.decode();
			} 
			catch (IOException ex) 
			{
				Log.d(null,"Can't parse message.");
				ex.printStackTrace();
			} catch (DataPacketCodecException ex) {
				Log.d(null,"Can't parse message.");
				ex.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * Data packets always go out with flag 1; setFlags runs on the empty buffer first, then
	 * setBuffer recomputes the size including the block-length field, so 10 encoded bytes give a
	 * packet size of 16.
	 */
	private TransportMessage serialize(DataPacket packet) {
		TransportMessage tr_m = null;
			if (packet == null) {
				return null;
			}
			BinaryEncoder encoder = new BinaryEncoder();
			encoder.encode(packet);
			byte[] result_bytes = encoder.toByteArray();		
			tr_m = new TransportMessage();
			tr_m.setFlags(1);
			tr_m.setBuffer(result_bytes);
			
		return tr_m;
	}
	
	/**
	 * Nulling conn afterwards makes isConnected return false and forceReconnect skip the
	 * connection.
	 */
	public void closeConnection()
	{
		Log.d(null,"Closing TcpClientConnector.");
		closeListenerReader();

		if (conn != null) 
		{
			conn.closeConnection();
			conn = null;
		}
	}


    public synchronized void sendConnectionStatus(int conn_status) {
    	main_data.sendMessage(conn_status);
    }
	
	/**
	 * Packets sent while no sender exists, such as after closeListenerReader, are dropped without
	 * notice.
	 */
	public void sendDataPacket(DataPacket dataPacket)
	{
		if(sender != null)
		{
			sender.sendMessage(serialize(dataPacket));
		}
	}
	
	public int getLockStatus() {
		return m_LockStatus;
	}
}
