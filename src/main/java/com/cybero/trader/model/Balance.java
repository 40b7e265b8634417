/*
 * Holds an account's money figures, updated field by field from packet nodes, and derives balance,
 * equity and free margin from them. Each applyDelta marks the balance dirty and asks the account
 * to notify the UI. Per-currency amounts are kept in a map keyed by currency name.
 */
package com.cybero.trader.model;

import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class Balance {
	private Account m_Account;
	
	private boolean m_Dirty = true;
	private double m_Start;
	private double m_Deposit;
	private double m_Withdrawal;
	private double m_Commission;
	private double m_FPL;
	private double m_RPL;
	private double m_NecMargin;
	private HashMap<String, Double> m_Parts = new HashMap<String, Double>();
	
	/**
	 * One formatter serves every call; each call sets the digits again so earlier settings never
	 * carry over.
	 */
	private DecimalFormat df = new DecimalFormat();
	public String formatValue(double value, int decimal)
	{
		df.setMinimumFractionDigits(decimal);
		df.setMaximumFractionDigits(decimal);
		// With grouping off, 1234.5 with decimal 2 formats as 1234.50, using the default locale's
		// decimal mark.
		df.setGroupingUsed(false);
		
		return df.format(value);
	}
	
	public boolean isDirty()
	{
		return m_Dirty;
	}
	
	public void setDirty(boolean value)
	{
		m_Dirty = value;
	}
	
	public Account getAccount()
	{
		return m_Account;
	}

	public double getStart()
	{
		return m_Start;
	}

	public double getDeposit()
	{
		return m_Deposit;
	}

	public double withdrawal()
	{
		return m_Withdrawal;
	}

	public double getCommission()
	{
		return m_Commission;
	}

	public double getFPL()
	{
		return m_FPL;
	}

	public double getRPL()
	{
		return m_RPL;
	}
	
	public double getEPL()
	{
		return m_FPL + m_RPL;
	}

	public double getNecMargin()
	{
		return m_NecMargin;
	}

	public double getSaldo()
	{
		// E.g. start 1000, deposit 500, RPL 200, withdrawal 100 and commission 50 give 1550.
		return m_Start + m_Deposit + m_RPL - m_Withdrawal - m_Commission;
	}
	
	public double getEquity()
	{
		// Adding an FPL of -300 to a saldo of 1550 gives equity 1250.
		return getSaldo() + m_FPL;
	}
	
	public double getEffMargin()
	{
		// With equity 1250 and necessary margin 400 this gives 850.
		return getEquity() - m_NecMargin;
	}

	public Map<String, Double> getParts()
	{
		return m_Parts;
	}
	
	public Balance(Account account)
	{
		m_Account = account;
		
		// clear also sets dirty to false, overriding the field's initial true.
		clear();
	}

	public void clear()
	{
		m_Dirty = false;
		m_Start = 0;
		m_Deposit = 0;
		m_Withdrawal = 0;
		m_Commission = 0;
		m_FPL = 0;
		m_RPL = 0;
		m_NecMargin = 0;
		
		m_Parts.clear();
	}
	
	public void applyDelta(PacketNode node)
	{
        // Each attribute overwrites its field only when present; absent ones keep their earlier
        // values.
        NodeAttribute attr = null;
        
        attr = node.getAttributes().getNodeAttribute((byte)0);
        if (attr != null)
        {
            m_Start = (Double)attr.getValue();
        }
        
        attr = node.getAttributes().getNodeAttribute((byte)1);
        if (attr != null)
        {
            m_Deposit = (Double)attr.getValue();
        }
        
        attr = node.getAttributes().getNodeAttribute((byte)2);
        if (attr != null)
        {
            m_Withdrawal = (Double)attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute((byte)3);
        if (attr != null)
        {
            m_Commission = (Double)attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute((byte)4);
        if (attr != null)
        {
        	m_FPL = (Double)attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute((byte)5);
        if (attr != null)
        {
        	m_RPL = (Double)attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute((byte)6);
        if (attr != null)
        {
        	m_NecMargin = (Double)attr.getValue();
        }
        
        // A part needs both a name (attribute 0) and an amount (attribute 1); a repeated name
        // replaces its amount, and parts are removed only by clear.
        for (PacketNode cnode : node.getNodes().GetNodesById(1))
        {
        	attr = cnode.getAttributes().getNodeAttribute((byte)0);
        	if (attr != null)
        	{
        		String curname = (String)attr.getValue();
        		attr = cnode.getAttributes().getNodeAttribute((byte)1);
        		if (attr != null)
        		{
        			Double amount = (Double)attr.getValue();
        			m_Parts.put(curname, amount);
        		}
        	}
        }
        
        // Set and notified on every call, even when the node carried no attributes.
        m_Dirty = true;
        m_Account.notifyUi();
	}
}
