/*
 * Runs as a thread that reads framed packets from the connector's input stream and routes them by
 * priority. Each packet starts with an unsigned 16-bit length; zero marks a heartbeat, and any
 * other value is followed by a priority byte, an encoding byte and the payload. Priority 1 and 0
 * payloads go to two separate MessageParser instances, which rebuild blocks that may span packets.
 * Any other priority is read whole into one TransportMessage. Every complete message reaches
 * conn.process on this thread.
 */
package com.cybero.trader.transport;

import android.util.Log;

import com.cybero.trader.protocol.littleendian.LittleEndianInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;

public class ClientListenerNew extends Thread
{
    // Input stream from a server
    private LittleEndianInputStream m_in;

    // TCP connection
    private TcpClientConnector conn;
    
    /**
     * Kept apart so that a partly received block of one priority is not mixed with packets of the
     * other.
     */
    private MessageParser lowPriorityParser;
    private MessageParser highPriorityParser;

    public ClientListenerNew(TcpClientConnector to)
    {
        conn = to;
        m_in = new LittleEndianInputStream(new BufferedInputStream(conn.getInputStream(), 8192));
        lowPriorityParser = new MessageParser(conn);
        highPriorityParser = new MessageParser(conn);
    }


    public void run()
    {
        try
        {
            // Each read blocks until its bytes arrive, so a closed stream ends in an EOFException.
            while (!isInterrupted())
            {
                readChannelMessage();
            }
            m_in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d(null, "Error listening port.");
            // An interrupted listener was told to stop; its socket is closed after that, and
            // that is no lost connection.
            if (!isInterrupted())
                conn.forceReconnect();
        }

        Log.d(null, "Listener thread is stoping...");
    }

    private void readChannelMessage() throws IOException
    {
        // The length counts the priority and encoding bytes, so a value of 10 leaves 8 payload
        // bytes.
        int dataSize = m_in.readUnsignedShort();
        if (dataSize == 0)
        {
            TransportMessage hearbeat = new TransportMessage();
            hearbeat.setFlags(255);
            conn.process(hearbeat);
        }
        else
        {
            int dataAvailable = dataSize - (1 + 1);
            // A length of 1 gives -1 here; the IOException ends the loop and, unless the thread
            // was interrupted, triggers a reconnect.
            if (dataAvailable < 0)
            {
                throw new IOException("Invalid packet length: " + dataSize);
            }
            int priorityFlag = m_in.readUnsignedByte();
            int encoding = m_in.readUnsignedByte();
            if (priorityFlag == 1)
            {
                highPriorityParser.parseStream(dataAvailable, m_in);
            }
            else if (priorityFlag == 0)
            {
                lowPriorityParser.parseStream(dataAvailable, m_in);
            }
            else
            {
                // unused transport message
                TransportMessage message = new TransportMessage();
                message.setFlags(priorityFlag);
                message.setIsFirst(true);
                // With no payload the array is empty and setBuffer is skipped.
                byte[] data = new byte[dataAvailable];
                for (int i = 0; i < dataAvailable; i++)
                {
                    data[i] = (byte) m_in.readByte();
                }
                if (data.length > 0)
                    message.setBuffer(data);

                conn.process(message);

            }
        }

    }
}
