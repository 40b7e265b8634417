package com.cybero.trader.protocol;

/**
 * Checked exception for a packet that cannot be decoded. decodeDataPacket also wraps an early end
 * of stream in it.
 */
public class DataPacketCodecException extends Exception 
{
	/**
	 * A fixed serialVersionUID keeps the serialized form of this class stable as long as its
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 6528020959245584673L;

    /// <summary>
    /// Constructs new DataPacketCodecException instance
    /// </summary>
    public DataPacketCodecException() 
    {
    }

    /// <param name="message">exception message</param>
    /// <summary>
    /// Constructs new DataPacketCodecException instance
    /// </summary>
    public DataPacketCodecException(String message) 
    {
        super(message);
    }

    /// <param name="message">exception message</param>
    /// <param name="innerException">  inner exception instance</param>
    /// <summary>
    /// Constructs new DataPacketCodecException instance
    /// </summary>
    public DataPacketCodecException(String message, Exception innerException) 
    {
        super(message, innerException);
    }

}
