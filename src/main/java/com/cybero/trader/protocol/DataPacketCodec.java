package com.cybero.trader.protocol;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Subclasses supply a decoder or encoder bound to the given stream, and a new one is created for
 * every call.
 */
public abstract class DataPacketCodec 
{

    /// <param name="stream">source stream</param>
    /// <returns>Decoded data packet</returns>
    /// <summary>
    /// Decodes packet from source stream
    /// </summary>
    public DataPacket decodeDataPacket(InputStream stream)   throws DataPacketCodecException, IOException 
    {
        // A stream that ends mid-packet (EOFException) is reported as a format error with the EOF
        // as cause. Other IOExceptions pass through unchanged.
        try {
            DataPacketDecoder decoder = createDecoder(stream);
            return decoder.decode();
        } catch (EOFException eos) {
            throw new DataPacketCodecException("Wrong Packet format", eos);
        }
    }

    /// <param name="packet">target packet</param>
    /// <param name="stream">destination stream</param>
    /// <summary>
    /// Encodes packet instance to destination stream
    /// </summary>
    public void encodeDataPacket(DataPacket packet, OutputStream stream) 
    {
        DataPacketEncoder encoder = createEncoder(stream);
        encoder.encode(packet);
    }

    abstract protected DataPacketDecoder createDecoder(InputStream stream);
    abstract protected DataPacketEncoder createEncoder(OutputStream stream);
}
