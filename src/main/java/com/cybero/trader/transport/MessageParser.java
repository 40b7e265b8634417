/*
 * Rebuilds length-prefixed blocks from payload bytes that arrive one packet at a time. Each block
 * is a 4-byte little-endian length followed by that many bytes. State, offset and buffer persist
 * between parseStream calls, so a block may span packets and one packet may hold several blocks.
 * Each finished block goes to conn.process as a TransportMessage.
 */
package com.cybero.trader.transport;

import com.cybero.trader.protocol.littleendian.LittleEndianInputStream;

import java.io.IOException;
import java.util.Arrays;

public class MessageParser
{

    private enum ParserState
    {
        LENGTH, BODY
    }

    /**
     * Counts the length bytes read while in LENGTH and the body bytes stored while in BODY.
     */
    private int offset;
    private ParserState state;
    private byte[] buffer;
    private int blockLength;
    private int[] lengthBuffer;

    private TcpClientConnector conn;

    public MessageParser(TcpClientConnector conn)
    {
        this.conn = conn;
        state = ParserState.LENGTH;
        lengthBuffer = new int[4];
    }

    /**
     * Consumes all dataAvailable bytes, stopping partway through a length or a block when they run
     * out.
     */
    public void parseStream(int dataAvailable, LittleEndianInputStream m_in) throws IOException
    {
        int bytesLeftToRead = dataAvailable;
        while (bytesLeftToRead > 0)
        {
            if (state == ParserState.LENGTH)
            {
                lengthBuffer[offset++] = m_in.readUnsignedByte();
                bytesLeftToRead--;

                if (offset == 4)
                {
                    // little-endian block length
                    int BlockDataSize = (lengthBuffer[3] << 24) + (lengthBuffer[2] << 16)
                            + (lengthBuffer[1] << 8) + (lengthBuffer[0]);

                    // A top length byte of 0x80 or more makes the sum negative, and the length is
                    // rejected.
                    if (BlockDataSize < 0)
                    {
                        throw new IOException("Invalid block length: " + BlockDataSize);
                    }

                    // the buffer grows as the block data arrives
                    blockLength = BlockDataSize;
                    // Example: a 100-byte block with 40 bytes left in this packet starts with a
                    // 40-byte buffer; the next packet grows it below by at most the remaining 60.
                    buffer = new byte[Math.min(BlockDataSize, bytesLeftToRead)];
                    offset = 0;
                    state = ParserState.BODY;
                }
            }
            else
            {
                if (offset == buffer.length && buffer.length < blockLength)
                {
                    buffer = Arrays.copyOf(buffer, offset + Math.min(blockLength - offset, bytesLeftToRead));
                }

                while (offset < buffer.length && bytesLeftToRead > 0)
                {
                    buffer[offset++] = (byte) m_in.readByte();
                    bytesLeftToRead--;
                }

                if (offset == blockLength)
                {
                    TransportMessage message = new TransportMessage(buffer);
                    conn.process(message);
                    buffer = null;
                    offset = 0;
                    state = ParserState.LENGTH;
                }
            }
        }
    }
}
