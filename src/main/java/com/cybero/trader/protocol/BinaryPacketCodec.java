package com.cybero.trader.protocol;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Binary wire format constants. Each attribute value carries one of the format bytes below, and
 * node and attribute ids fit in one byte within 0..254.
 */
public class BinaryPacketCodec extends DataPacketCodec 
{
	  /// <summary>
    /// Defines legal range of Node Id's
    /// </summary>
    public final static int NodeIdMin = 0;
    /**
     * The id ranges stop at 254, one below 0xFF, which is the bit pattern of Terminator
     * ((byte)-1).
     */
    public final static int NodeIdMax = 254;
    
    /// <summary>
    /// Defines legal range of Attribute Id's
    /// </summary>
    public final static int AttributeIdMin = 0;
    public final static int AttributeIdMax = 254;
    
    /// <summary>
    /// Packet signature bytes
    /// </summary>
    public final static int Signature = 0xFDD0;

    /// <summary>
    /// Terminator byte
    /// </summary>
    public final static byte Terminator = (byte)-1;

    /// <summary>
    /// Format byte for boolean FALSE value
    /// </summary>
    public final static byte BooleanFalse = 0;

    /// <summary>
    /// Format byte for boolean TRUE value
    /// </summary>
    public final static byte BooleanTrue = 1;

    /// <summary>
    /// Format byte for byte (unsigned 8Bits) value
    /// </summary>
    public final static byte Byte = 2;

    /// <summary>
    /// Format byte for sbyte (signed 8Bits) value
    /// </summary>
    public final static byte SByte = 3;

    /// <summary>
    /// Format byte for UInt16 (unsigned 16Bits) value
    /// </summary>
    public final static byte UInt16 = 4;

    /// <summary>
    /// Format byte for Int16 (signed 16Bits) value
    /// </summary>
    public final static byte Int16 = 5;

    /// <summary>
    /// Format byte for UInt32 (unsigned 32Bits) value
    /// </summary>
    public final static byte UInt32 = 6;

    /// <summary>
    /// Format byte for Int32 (signed 32Bits) value
    /// </summary>
    public final static byte Int32 = 7;

    /// <summary>
    /// Format byte for UInt64 (unsigned 64Bits) value
    /// </summary>
    public final static byte UInt64 = 8;

    /// <summary>
    /// Format byte for Int64 (signed 64Bits) value
    /// </summary>
    public final static byte Int64 = 9;

    /// <summary>
    /// Format byte for single (IEEE 32Bits) value
    /// </summary>
    public final static byte Single = 10;

    /// <summary>
    /// Format byte for Double (IEEE 64Bits) value
    /// </summary>
    public final static byte Double = 11;

    /// <summary>
    /// Format byte for Currency value
    /// </summary>
    public final static byte Currency = 12;

    /// <summary>
    /// Format byte for small Currency value
    /// </summary>
    public final static byte SmallCurrency = 13;

    /// <summary>
    /// Format byte for DateTime value
    /// </summary>
    public final static byte DateTime = 14;

    /// <summary>
    /// Format byte for SmallDateTime (seconds difference between 1.1.2000 and target) value
    /// </summary>
    public final static byte SmallDateTime = 15;

    /// <summary>
    /// Format byte for byte[] (variable byte length up to 255) value
    /// </summary>
    public final static byte ByteArray8 = 16;

    /// <summary>
    /// Format byte for byte[] (variable byte length up to 2147483647) value
    /// </summary>
    public final static byte ByteArray32 = 17;

    /// <summary>
    /// Format byte for UTF8 encoded string (variable byte length up to 255) value
    /// </summary>
    public final static byte UTF8String8 = 18;

    /// <summary>
    /// Format byte for UTF8 encoded string (variable byte length up to 2147483647) value
    /// </summary>
    public final static byte UTF8String32 = 19;

    /// <summary>
    /// Format byte for UCS2 distributed string (variable byte length up to 255) value
    /// </summary>
    public final static byte WideString8 = 20;

    /// <summary>
    /// Format byte for UCS2 distributed string (variable byte length up to 2147483647) value
    /// </summary>
    public final static byte WideString32 = 21;

    // Helpers for SmallDateTime
    private final static long SmallDateBase = 946684800000L; // 2000-01-01 00:00:00 UTC

    /**
     * Returns true only when target has whole-second precision and its offset in seconds from
     * SmallDateBase fits a signed 32-bit int. ToSmallDate loses nothing in exactly these cases.
     */
    public static boolean IsSmallDate(Date target)
    {
		if ((target.getTime() % 1000L) == 0)
        {
			// Example: a date one hour after the base gives diff 3600.
			long diff = (target.getTime() - SmallDateBase) / 1000L;

            // A signed int of seconds covers about 68 years on either side of the base.
            if (diff >= Integer.MIN_VALUE && diff <= Integer.MAX_VALUE)
                return true;
        }
        return false;
    }
    
    /**
     * Callers check IsSmallDate first. Otherwise the milliseconds are cut off toward zero, and an
     * out-of-range diff wraps in the int cast.
     */
    public static int ToSmallDate(Date target)
    {
		long diff = (target.getTime() - SmallDateBase) / 1000L;
        return (int)diff;
    }

    /**
     * target counts seconds from SmallDateBase. Multiplying by 1000L promotes the product to long,
     * so values near Integer.MAX_VALUE do not overflow.
     */
    public static Date FromSmallDate(int target)
    {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(SmallDateBase + target * 1000L);
        return cal.getTime();
    }

	@Override
	protected DataPacketDecoder createDecoder(InputStream stream) {
		return null;
	}

	@Override
	protected DataPacketEncoder createEncoder(OutputStream stream) {
		return null;
	}
}
