/*
 * Wraps an int as 32 addressable bits, with bit 0 the least significant, and prints it as a
 * 32-character binary string. Out-of-range indexes are caught and printed rather than thrown to
 * callers.
 */
package com.cybero.trader.model;

public class Bit32 {
    private int m_Value;
    
    public int getValue() { return m_Value; }
    public void setValue(int value) { m_Value = value; }
    
    /**
     * The index must be 0..31; e.g. index 3 gives mask 8.
     */
    private static int GetMask(int index) throws Exception
    {
        if (index < 0 || index > 31)
        {
	    	Exception e = new Exception("Index out of range.");
	    	throw e;            
        }
        
    	return 1 << index;
    }
    
    public Bit32()
    {
        m_Value = 0;
    }
    
    public Bit32(int value)
    {
        m_Value = value;
    }
    
	@Override
	public String toString()
	{
        StringBuilder sb = new StringBuilder(10*4);
        sb.append("Bit32{");
        int data = m_Value;
        for (int i = 0; i < (4*8); i++)
        {
            // Tests the top bit and shifts left, so bits print most significant first; 5 prints as
            // 29 zeros then 101.
            if ((data & 0x80000000) != 0)
            {
                sb.append("1");
            }
            else
            {
                sb.append("0");
            }
            data = (data << 1);
        }
        sb.append("}");
        return sb.toString();
	}
	
	public boolean getBitByIndex(int index)
	{
		// An out-of-range index returns false.
		boolean result = false;
		try
		{
	        if ((m_Value & GetMask(index)) != 0)
	        {
	            result = true;
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        
		return result;
	}
	
    public void setBitByIndex(int index, boolean value)
    {		
    	try
    	{
    		int mask = GetMask(index);
    		// E.g. setting bit 3 to true on 0 gives 8; an out-of-range index leaves the value
    		// unchanged.
    		if (value) m_Value |= mask;
	        else m_Value &= ~mask; 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}        
    }
}
