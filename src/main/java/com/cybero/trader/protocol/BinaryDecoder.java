/*
 * Decodes a little-endian binary packet held in a byte array by overriding the header, node and
 * attribute read steps of DataPacketDecoder. A packet starts with the marker 0xFDD0 and a packet
 * id, nodes start with an id byte, and a 0xFF byte ends a node or attribute list. Each attribute
 * is an id byte, a type byte and a payload whose size the type fixes, or which carries its own
 * length for byte arrays and strings.
 */
package com.cybero.trader.protocol;

import com.cybero.trader.protocol.littleendian.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class BinaryDecoder extends DataPacketDecoder {

    /**
     * Base for the 64-bit date type: midnight on January 1 of year 1 in the default time zone,
     * built when the class loads; BinaryEncoder uses the same base.
     */
    static final GregorianCalendar DateBase = new GregorianCalendar(1, 0, 1, 0, 0, 0);

    private LittleEndianInputStream m_Reader;

    /**
     * Whole packet length, the upper bound for any array or string length read later.
     */
    private final int m_PacketSize;

    public BinaryDecoder(byte[] packet) {
        super();
        m_PacketSize = packet.length;
        m_Reader = new LittleEndianInputStream(new ByteArrayInputStream(packet));
    }

    private static double FromOACurrency(final long value) {
        // Four implied decimal places: 123456 becomes 12.3456.
        return value * 1.0e-4d;
    }

    @Override
    protected NodeAttribute readAttribute() throws IOException, DataPacketCodecException {
        NodeAttribute attr;

        int nb = m_Reader.readByte();
        // An id byte of 0xFF is the end of the list, not an attribute; it is reported with id -2
        // and no type byte follows.
        if (nb == (byte) 0xff) {
            // terminator marker
            attr = new NodeAttribute(false);
            attr.setId(-2);

            return attr;
        } else {
            byte valuetype = (byte) m_Reader.readByte();

            switch (valuetype) {
            case 0: // false
                attr = new NodeAttribute(false);
                break;
            case 1: // true
                attr = new NodeAttribute(true);
                break;
            case 2:
                attr = new NodeAttribute(m_Reader.readUnsignedByte());
                break;
            case 3:
                attr = new NodeAttribute(m_Reader.readByte());
                break;
            case 4:
                attr = new NodeAttribute(m_Reader.readUnsignedShort());
                break;
            case 5:
                attr = new NodeAttribute(m_Reader.readShort());
                break;
            case 6:
                // unsigned 32-bit value
                long uint = (long) m_Reader.readInt();
                // The mask keeps the 32 bits unsigned: the bytes FF FF FF FF give 4294967295
                // instead of -1.
                attr = new NodeAttribute(0xffffffffL & uint);
                break;
            case 7:
                attr = new NodeAttribute(m_Reader.readInt());
                break;
            case 8:
                BigInteger big = BigInteger.valueOf(m_Reader.readLong());
                // Masks to the low 64 bits so the value is unsigned: a read of -1 becomes 2^64 -
                // 1.
                big = big.and(BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE));
                attr = new NodeAttribute(big);
                break;
            case 9:
                attr = new NodeAttribute((long) m_Reader.readLong());
                break;
            case 10:
                attr = new NodeAttribute(m_Reader.readFloat());
                break;
            case 11:
                attr = new NodeAttribute(m_Reader.readDouble());
                break;
            case 12:
                // Int64 currency
                long currency = m_Reader.readLong();
                attr = new NodeAttribute(FromOACurrency(currency));
                break;
            case 13:
                // Int32 currency
                int smallCurrency = m_Reader.readInt();
                // Widened to long and scaled like the 64-bit form: -50000 gives -5.0.
                attr = new NodeAttribute(FromOACurrency((long) smallCurrency));
                break;
            case 14:
                // Int64 date/time
                long long_ticks = m_Reader.readLong();

                GregorianCalendar cal = new GregorianCalendar();
                // Milliseconds are the base plus ticks divided by 100000 plus the default zone's
                // raw offset, which ignores daylight saving; 5,000,000 ticks add 50 ms.
                cal.setTimeInMillis(DateBase.getTimeInMillis() + long_ticks / 100000L +
                        TimeZone.getDefault().getRawOffset());

                attr = new NodeAttribute(cal.getTime());

                break;
            case 15:
                // Int32 date/time
                attr = new NodeAttribute(BinaryPacketCodec.FromSmallDate(m_Reader.readInt()));
                break;
            case 16: // byte array
            case 17: // byte array
            case 18: // string
            case 19: // string
            case 20: // wide string
            case 21: // wide string
                // Codes 16 to 21 pair a short and a long length form for byte arrays, UTF-8
                // strings and UTF-16 strings.
                attr = ReadArrayAttribute(valuetype);
                break;
            default:
                // An unknown type code throws, since its payload size cannot be known and later
                // reads would lose their place.
                throw new DataPacketCodecException(String.format("Unknown Attribute type %d", valuetype));
            }
        }

        attr.setId((int) nb);
        return attr;
    }

    private NodeAttribute ReadArrayAttribute(byte typeCode) throws IOException, DataPacketCodecException {
        // Wide string lengths count characters and are doubled into bytes; the doubling is done in
        // a long so it cannot overflow.
        int length = ReadLength(typeCode);

        long byteCount = length;
        if (typeCode == 20 || typeCode == 21) {
            byteCount *= 2;
        }

        // Rejects negative 32-bit lengths and any length larger than the whole packet before
        // allocating: a wide string of 3 characters needs 6 bytes.
        if (byteCount < 0 || byteCount > m_PacketSize) {
            throw new DataPacketCodecException(String.format("Invalid Attribute length %d", byteCount));
        }
        length = (int) byteCount;

        byte[] buffer = new byte[length];
        m_Reader.read(buffer, 0, length);
        switch (typeCode) {
        case 18: // string
        case 19: // string
            try {
                return new NodeAttribute(new String(buffer, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        case 20: // wide string
        case 21: // wide string
            // Wide strings are read as UTF-16 big-endian even though numbers in the packet are
            // little-endian.
            return new NodeAttribute(new String(buffer, "UTF-16BE"));
        default:
            return new NodeAttribute(buffer);
        }
    }

    private int ReadLength(byte typeCode) throws IOException, DataPacketCodecException {
        int res;
        // Codes 16, 18 and 20 carry a one-byte unsigned length from 0 to 255; codes 17, 19 and 21
        // carry a signed 32-bit length.
        switch (typeCode) {
        case 16: // byte array
        case 18: // string
        case 20: // wide string
            res = m_Reader.readUnsignedByte();
            return res;
        case 17: // byte array
        case 19: // string
        case 21: // wide string
            res = m_Reader.readInt();
            return res;
        default:
            throw new DataPacketCodecException("Cannot determine Length from non-array Attribute");
        }
    }

    @Override
    protected int readPacketHeader() throws IOException, DataPacketCodecException {
        // Both header fields are unsigned 16-bit values; any other first value means the bytes are
        // not a packet of this format.
        int magic = (int) m_Reader.readUnsignedShort();
        if (magic != 0xFDD0) {
            throw new DataPacketCodecException("Wrong Packet format");
        }
        int packetId = (int) m_Reader.readUnsignedShort();
        return packetId;
    }

    @Override
    protected int readNodeHeader() throws IOException {
        byte id = (byte) m_Reader.readUnsignedByte();
        // An id byte of 255 marks a node footer and is returned as -1.
        if (id == (byte) 255) {
            // node footer
            id = -1;
        }

        return (int) id;
    }
}
