/*
 * Requests cost figures for one symbol and, when the reply arrives, copies the swap bid, swap ask,
 * commission, future expiry and future name out of it before telling the caller.
 */
package com.cybero.trader.model.calls;

import com.cybero.trader.protocol.NodeAttribute;

import java.util.Date;

public class GetCostValuesCall extends Call 
{
	private ICostValuesCaller m_Caller;
	private double m_SwapBid;
	private double m_SwapAsk;
	private double m_Commission;
	private String m_FutureName;
	private Date m_FutureExpirationTime;
	public GetCostValuesCall(ICostValuesCaller caller, String symbol)
	{
		super(Kind.GetCostValues);
        m_Caller = caller;

        // The symbol goes in attribute 10 of the request.
        getParams().addAttribute(10, symbol);
	}

	@Override
    protected void onComplete()
    {                
        // Each reply attribute is read only if present; a missing one leaves the numeric fields at
        // 0.0 and the future fields null, as they also stay when no reply came.
        if (hasResult())
        {
        	NodeAttribute attr;
        	attr = getResult().getAttributes().getNodeAttribute(10);
        	if (attr != null)
        		m_SwapBid = (Double)attr.getValue();

       	 	attr = getResult().getAttributes().getNodeAttribute(11);
       	 	if (attr != null)
       	 		m_SwapAsk = (Double)attr.getValue();
       	 	
       	 	attr = getResult().getAttributes().getNodeAttribute(12);
       	 	if (attr != null)
       	 		m_Commission= (Double)attr.getValue();

       	 	attr = getResult().getAttributes().getNodeAttribute(14);

   	 		if (attr != null)
       	 		m_FutureExpirationTime = (Date)attr.getValue();

       	 	attr = getResult().getAttributes().getNodeAttribute(15);

       	 	if (attr != null)
       	 		m_FutureName = (String)attr.getValue();        	        	
        }

        super.onComplete();
        // The caller is told after parsing, also without a reply; getError then returns
        // Integer.MIN_VALUE.
        m_Caller.getCostValuesCompleted(this);
    }

	public double getSwapBid()
	{
		return m_SwapBid;		
	}
	
	public double getSwapAsk()
	{
		return m_SwapAsk;		
	}

	public double getCommission() {
		return m_Commission;
	}

	public Date getFutureExpirationTime() {
		return m_FutureExpirationTime;
	}

	public String getFutureName() {
		return m_FutureName;
	}
}
