package com.cybero.trader.protocol;

import com.cybero.trader.protocol.types.DataFormat;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * Holds a format tag, a boxed value and a mutable id. The constructor overload picks the format.
 */
public class NodeAttribute {

    /// <summary>
    /// Holds the format of this attribute
    /// </summary>
    private DataFormat.AttributeType m_Format;

    /// <summary>
    /// Contains object value of attribute
    /// </summary>
    private Object m_Value;

    /// <summary>
    /// Provides null value as attribute value without any format
    /// </summary>
    private static NodeAttribute m_Null = new NodeAttribute(DataFormat.AttributeType.Unknown, null);

    /// <param name="value">attribute value</param>
    /// <summary>
    /// Constructs new attribute with boolean value 
    /// </summary>
    public NodeAttribute(boolean value) 
    {
        m_Format = DataFormat.AttributeType.Boolean;
        // Primitives are autoboxed, so getValue returns a Boolean, Integer, Long and so on,
        // matching getFormat.
        m_Value = value;
    }

    /// <param name="value">attribute value</param>
    /// <summary>
    /// Constructs new attribute with Int32 value 
    /// </summary>
    public NodeAttribute(int value) 
    {
        m_Format = DataFormat.AttributeType.Int32;
        m_Value = value;
    }

    /// <param name="value">attribute value</param>
    /// <summary>
    /// Constructs new attribute with Int64 value 
    /// </summary>
    public NodeAttribute(long value) 
    {
        m_Format = DataFormat.AttributeType.Int64;
        m_Value = value;
    }

    /// <param name="value">attribute value</param>
    /// <summary>
    /// Constructs new attribute with Currency value 
    /// </summary>
    public NodeAttribute(BigDecimal value) 
    {
        m_Format = DataFormat.AttributeType.Currency;
        m_Value = value;
    }

    /// <param name="value">attribute value</param>
    /// <summary>
    /// Constructs new attribute with Single value 
    /// </summary>
    public NodeAttribute(float value) 
    {
        m_Format = DataFormat.AttributeType.Single;
        m_Value = value;
    }

    /// <param name="value">attribute value</param>
    /// <summary>
    /// Constructs new attribute with Double value 
    /// </summary>
    public NodeAttribute(double value) 
    {
        m_Format = DataFormat.AttributeType.Double;
        m_Value = value;
    }

    /// <param name="value">attribute value</param>
    /// <summary>
    /// Constructs new attribute with BigInteger value in Double format 
    /// </summary>
    public NodeAttribute(BigInteger value) 
    {
        // Tagged Double while the value stays a BigInteger. Code reading a Double-format value
        // must accept either Double or BigInteger.
        m_Format = DataFormat.AttributeType.Double;
        m_Value = value;
    }

    /// <param name="value">attribute value</param>
    /// <summary>
    /// Constructs new attribute with DateTime value 
    /// </summary>
    public NodeAttribute(Date value) 
    {
        m_Format = DataFormat.AttributeType.DateTime;
        m_Value = value;
    }

    /// <param name="value">attribute value</param>
    /// <summary>
    /// Constructs new attribute with String value 
    /// </summary>
    public NodeAttribute(String value) 
    {
        // A null string is accepted, giving String format with a null value.
        m_Format = DataFormat.AttributeType.String;
        m_Value = value;
    }

    /// <param name="value">attribute value</param>
    /// <summary>
    /// Constructs new attribute with StringBuilder value 
    /// </summary>
    public NodeAttribute(StringBuilder value) 
    {
        m_Format = DataFormat.AttributeType.StringBuilder;
        m_Value = value;
    }

    /// <param name="value">attribute value</param>
    /// <summary>
    /// Constructs new attribute with byte array value 
    /// </summary>
    public NodeAttribute(byte[] value) 
    {
        // The array is kept by reference, so later changes to the caller's array show up in this
        // attribute.
        m_Format = DataFormat.AttributeType.ByteArray;
        m_Value = value;
    }

    /// <param name="format">the type of attribute</param>
    /// <param name="value">attribute value</param> 
    /// <summary>
    /// Constructs new attribute with value provided by object instance
    /// </summary>
    private NodeAttribute(DataFormat.AttributeType format, Object value) 
    {
        // Used only for the Null instance, where format Unknown goes with a null value.
        m_Format = format;
        m_Value  = value;
    }

     /// <summary>
    /// Public property for null static attribute instance
    /// </summary>
    public static NodeAttribute getNull() 
    {
        // One shared instance for every caller. Its id can still be changed through setId.
        return m_Null;
    }

    /// <summary>
    /// Gets or sets id of attribute
    /// </summary>
    private int attrId;
    /**
     * The id is 0 until setId is called. A negative id makes DataPacketDecoder treat the attribute
     * as the end of the list.
     */
    public int getId() 
    {
        return attrId;
    }
    public void setId(int id)
    {
    	attrId = id;
    }

    /// <summary>
    /// Public property gets format of attribute
    /// </summary>
    public DataFormat.AttributeType getFormat() 
    {
        return m_Format;
    }

    /// <summary>
    /// Public property provides value of attribute
    /// </summary>
    public Object getValue() 
    {
        return m_Value;
    }
}
