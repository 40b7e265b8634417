/*
 * Holds one trading account's state, its flags, name, balance, positions, deals and orders, built
 * up from protocol packet nodes. applyDelta reads the account node's own attributes and then
 * passes each child node, by its id, to the balance, position, deal or order handling. A dirty
 * flag marks changes to the account's own fields, and notifyUi posts a message through the shared
 * Data object so the UI can refresh.
 */
package com.cybero.trader.model;

import com.cybero.trader.Data;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;

public class Account  {
	private Data m_Trader;

	private boolean m_Dirty;
	
	private PositionCollection m_Positions;
	private Balance m_Balance;
	private DealCollection m_Deals;
	private OrderCollection m_Orders;
	
	private int m_Id;
	private String m_Name;
	
	private boolean m_IsOwner;
	private boolean m_IsManager;
	private boolean m_Deleted;
	
	public String getName() { return m_Name; }
	
	public boolean isDirty()
	{
		return m_Dirty;
	}
	
	public void setDirty(boolean value)
	{
		m_Dirty = value;
	}
	
	public int getId() { return m_Id; }
	public boolean isOwner() { return m_IsOwner; }
	public boolean isManager() { return m_IsManager; }
	public boolean isDeleted() { return m_Deleted; }
	public Balance getBalance() { return m_Balance; }
	public PositionCollection getPositions() {return m_Positions; }
	public OrderCollection getOrders() { return m_Orders; }
	public DealCollection getDeals() { return m_Deals; }
	
	@Override
	public String toString()
	{
		String name = m_Name;
		
		return name == null ? Integer.toString(m_Id) : m_Name;
	}
	
	public Account(Data data, int accountId)
	{
		// Starts dirty so a new account is picked up on the first refresh.
		m_Dirty = true;
		m_IsOwner = false;
		m_IsManager = false;
		m_Deleted = false;
		
		m_Trader = data;
		m_Id = accountId;
		
		m_Positions = new PositionCollection(this);
		m_Balance = new Balance(this);
		
		m_Deals = new DealCollection(this);
		m_Orders = new OrderCollection();
	}
	
	/**
	 * Resets flags and contents but keeps the id and name.
	 */
	public void clear()
	{
		m_IsOwner = false;
		m_IsManager = false;
		m_Deleted = false;
		
		m_Balance.clear();
		m_Positions.clear();
		m_Orders.clear();
		m_Deals.clear();
	}
	
	/**
	 * Each attribute is applied only when present, so a partial update keeps earlier values; only
	 * these four attributes set the dirty flag, not the child nodes.
	 */
	public void applyDelta(PacketNode accountNode)
	{
		NodeAttribute attr = accountNode.getAttributes().getNodeAttribute((byte)1);
		if (attr != null)
		{
			m_IsOwner = (Boolean)attr.getValue();
			m_Dirty = true;
		}
		
		attr = accountNode.getAttributes().getNodeAttribute((byte)2);
		if (attr != null)
		{
			m_IsManager = (Boolean)attr.getValue();
			m_Dirty = true;
		}
		
		attr = accountNode.getAttributes().getNodeAttribute((byte)3);
		if (attr != null)
		{
			m_Deleted = (Boolean)attr.getValue();
			m_Dirty = true;
		}
		
		attr = accountNode.getAttributes().getNodeAttribute((byte)4);
		if (attr != null)
		{
			m_Name = (String)attr.getValue();
			m_Dirty = true;
		}
		
		// Children are processed in a fixed order: positions, balance, deals, then orders.
		for (PacketNode node : accountNode.getNodes().GetNodesById(2))
		{
			handlePositionDelta(node);
		}
		
		for (PacketNode node : accountNode.getNodes().GetNodesById(3))
		{
			m_Balance.applyDelta(node);			
		}
		
		for (PacketNode node : accountNode.getNodes().GetNodesById(4))
		{
			// Every deal node appends a new Deal; deals are not looked up or merged.
			Deal deal = new Deal(m_Trader, this, node);
			m_Deals.add(deal);
		}
		
		for (PacketNode node : accountNode.getNodes().GetNodesById(6))
		{
			handleOrderDelta(node);
		}	
	}
	
	private void handlePositionDelta(PacketNode node)
	{
        // The instrument index is read outside the try, so only failures in finding, updating or
        // adding the position are caught and printed.
        NodeAttribute attr = node.getAttributes().getNodeAttribute((byte)3);
        int index = (Integer)attr.getValue();
        
        Instrument instrument = m_Trader.getInstruments().getInstrument(index);
        
        try
        {
	        Position position = m_Positions.find(instrument);
			position.applyDelta(node);
	        m_Positions.add(position);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	
	private void handleOrderDelta(PacketNode node)
	{
		boolean addToCollection = false;
        NodeAttribute attr = node.getAttributes().getNodeAttribute((byte)0);
        int orderId = (Integer)attr.getValue();
        Order order = m_Orders.getOrderById(orderId);
        if (order == null)
        {
	        // A new order needs its instrument, read from attribute 1; known orders skip this
	        // lookup.
	        int instrumentIndex = (Integer)node.getAttributes().getNodeAttribute((byte)1).getValue();
	        Instrument instrument = m_Trader.getInstruments().getInstrument(instrumentIndex);
        	order = new Order(this, orderId, instrument);
        	addToCollection = true;
        }
        // The delta is applied before a new order is added, so the collection only receives a
        // filled-in order.
        order.applyDelta(node);
        if (addToCollection)
        {
        	m_Orders.add(order);
        }
	}
	
	public void notifyUi()
	{
		m_Trader.sendMessage(5);
	}
	
	public ToolBarData getToolBarData()
	{
		// A snapshot of the name and the computed balance figures at call time.
		ToolBarData toolbar_data = new ToolBarData(m_Name, m_Balance.getEffMargin(), m_Balance.getEPL(), m_Balance.getEquity());
		return toolbar_data;
	}
}
