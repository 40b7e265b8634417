/*
 * Holds one transport frame: a payload buffer, an integer flag, a priority and size counters. Its
 * packet size is one flag byte plus one channel byte plus the payload. A four-byte block length is
 * added when the flag is 0 or 1. For data arriving in parts, the received count, the block size
 * from the first part, addToBuffer and isFull track the reassembly.
 */
package com.cybero.trader.transport;

import android.util.Log;

import java.nio.ByteBuffer;

public class TransportMessage {
	
	public static final byte[] EmptyBuffer = {};
	public static final int sizeOfFlag = 1; //size of byte
	public static final int sizeOfChannel = 1; // size of byte for now
	public static final int sizeOfPacketSize = 2;// size of byte
	private static final byte ChannelId = 0;
	public static final int sizeOfDataBlockLenght = 4;// size of int
	private boolean isFirst = false;
	public byte[] m_DataBuffer; 
	private long m_DataBufferSize; // data block (packet) size
	private long byteReceived;
	private int m_Flags;	
	private Priority m_Priority;
	private int packet_size;
	private long BlockDataFromFirstPacket;
	
	
	public TransportMessage()
	{
		m_DataBuffer = EmptyBuffer;
		m_DataBufferSize = 0;
		byteReceived = m_DataBufferSize;
		isFirst = false;
		packet_size = (int) (sizeOfFlag + sizeOfChannel + m_DataBuffer.length);
	}

	public TransportMessage(byte[] buffer)
	{
		m_DataBuffer = buffer;
		m_DataBufferSize = buffer.length;
		byteReceived = m_DataBufferSize;
		isFirst = false;
		packet_size = (int) (sizeOfFlag + sizeOfChannel + m_DataBuffer.length);
	}

	/**
	 * Unlike the other constructors, byteReceived starts at 0 and the data size is the given
	 * count, while the packet size still counts the whole array.
	 */
	public TransportMessage(byte[] buffer, int i, Priority priority) throws Exception
	{
		if (buffer == null)
		{
			throw new Exception("buffer out of range");
		}
		if (i < 0 || i > buffer.length)
		{
			throw new Exception("count out of range");
		}
		isFirst = false;
		m_DataBuffer = buffer;
		m_DataBufferSize = i;
		m_Priority = priority;
		packet_size = (int) (sizeOfFlag + sizeOfChannel + m_DataBuffer.length);
	}

	public boolean isFirst()
	{
		return this.isFirst;
	}
	
	public void setIsFirst(boolean value)
	{
		this.isFirst = value;
	}
	
	public Priority getPriority()
	{
		return m_Priority;
	}
	
	public void setPriority(Priority prior)
	{
		m_Priority = prior;
	}
	

	public void addReceivedSize(int inc)
	{
		byteReceived += inc; 	
	}
	
	public long getReceivedSize()
	{
		return byteReceived;
	}
	
	public void setReceivedSize(int size)
	{
		byteReceived = size;
	}
	
	public long getDataBufferSize()
	{		
		return m_DataBufferSize;
	}


	public void setDataBufferSize(long count)
	{
		this.m_DataBufferSize = count;
	}

	public void clearBuffer()
	{
		m_DataBuffer = null;
	}
	
	
	public void setBlockDataSize(long size)
	{
		BlockDataFromFirstPacket = size;
	}
	
	/**
	 * Appends by copying both arrays into a new one. If the current buffer is null or empty, or
	 * the added array is empty, it only logs, so the first part must come from a constructor or
	 * setBuffer.
	 */
	public void addToBuffer(byte[] array)
	{		
		if (m_DataBuffer == null || !(m_DataBuffer.length > 0) ||!(array.length > 0))
		{
			Log.d(null,"Error adding to buffer!");
		}
		else
		{
			ByteBuffer bb = ByteBuffer.allocate( m_DataBuffer.length + array.length);
			bb.put(m_DataBuffer);
			bb.put(array);
			m_DataBuffer = bb.array();
		}
	};


	public byte[] getBuffer()
	{
		return m_DataBuffer;
	}
	
	/**
	 * m_Flags starts at 0, and setFlags recomputes sizes only for flags 0 and 1. A message whose
	 * flag is changed to another value after this call still counts the four block-length bytes,
	 * so set the flag first.
	 */
	public void setBuffer(byte[] array)
	{
		m_DataBuffer = array;
		m_DataBufferSize = m_DataBuffer.length;		
		packet_size = (int) (sizeOfFlag + sizeOfChannel + m_DataBufferSize);
		// data messages carry the block length as well
		if (m_Flags == 1 || m_Flags == 0)
		{
			packet_size += sizeOfDataBlockLenght;
		}
	}

	
	
	public int getPacketSize()
	{
		return packet_size;
	}

	public int getFlags()
	{ 
		return m_Flags; 
	}
	
	/**
	 * Only flags 0 and 1 change the priority and recompute the sizes; other flags leave both as
	 * they were.
	 */
	public void setFlags(int f)
	{
		m_Flags = f; 
		
		if (m_Flags == 0)
		{
			m_Priority = Priority.Low;	
			
		}
			else if (m_Flags == 1)
			{
				m_Priority = Priority.Normal;
			}
		
		if (m_Flags == 1 || m_Flags == 0)
		{
			 m_DataBufferSize = m_DataBuffer.length;
			 packet_size = (int) (sizeOfFlag + sizeOfChannel + m_DataBufferSize + sizeOfDataBlockLenght);
		}			
	}
	
	public long getBlockDataLenght()
	{
		return m_DataBufferSize;
	}
	
	public int getChannel() 
	{
		return ChannelId;
	}

	/**
	 * Compares the assembled array length, not the received count, with the size recorded from the
	 * first part.
	 */
	public boolean isFull()
	{
		return m_DataBuffer.length == BlockDataFromFirstPacket;
	} 
	
	public long getBlockDataFromFirstPacket()
	{
		return BlockDataFromFirstPacket; 
	}
	
	public int getTransportMessageSize()
	{
		return packet_size;
	}
 
}
