/*
 * Builds each server request as a DataPacket of parameters, sends it through Data, and finishes it
 * in setResult, which reads the error code and then runs the onComplete hook. Subclasses add their
 * own attributes or nodes in their constructors, parse the reply and notify their caller in
 * onComplete. Call ids come from one counter shared by all instances and are sent as attribute 1,
 * with the kind as attribute 0.
 */
package com.cybero.trader.model.calls;

import com.cybero.trader.Data;
import com.cybero.trader.protocol.DataPacket;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;

public abstract class Call
{
    /**
     * Shared by every Call; each new instance takes the current value and advances it, so ids run
     * 1, 2, 3 across all kinds.
     */
    private static int m_NextCallId = 1;

    public class Kind
    {
        public final static int Test = 0;
        public final static int GetStatementList = 1;
        public final static int GetStatementBody = 2;
        public final static int GetNewsChannelList = 3;
        public final static int SetNewsSubscriptions = 4;
        public final static int GetOldNews = 5;
        public final static int GetHistory = 6;
        public final static int ChangePassword = 7;
        public final static int SetPhonePassword = 8;
        public final static int GetPassphrase = 9;
        public static final int SetPassphrase = 10;
        public static final int GetCostValues = 11;
        public static final int GetUserVariables = 13;
        public static final int SetRealForm = 14;
        public static final int SetGcmTokenCall = 23;
        public static final int LogCoinActivity = 27;
    }

    private DataPacket m_Result;
    private int m_Error = 0;
    private int m_CallId = m_NextCallId++;
    /**
     * Parameter packet with packet id 254; attributes 0 and 1 are set in the constructor, and the
     * shown subclasses add theirs from 10 upward.
     */
    private DataPacket m_Params = new DataPacket(254);

    public Call(int callType)
    {
        m_Params.addAttribute(0, callType);
        m_Params.addAttribute(1, m_CallId);
    }

    protected void onComplete()
    {
    }

    protected PacketNode createNode(int nodeID)
    {
      return this.m_Params.addNode(nodeID);
    }

    protected void onExecute(Data data)
    {
        try
        {
            // Exceptions from sending are printed and not passed on to the caller of execute.
            data.sendCall(this, m_Params);
        }
        catch(Exception ex)
        {   
            ex.printStackTrace();
        }
    }

    public void execute(Data data)
    {
        this.onExecute(data);
    }

    protected DataPacket getParams()
    {
        return m_Params;
    }

    public boolean hasResult()
    {
        return m_Result != null;
    }

    protected DataPacket getResult()
    {
        return m_Result;
    }

    public void setResult(DataPacket value)
    {
        m_Result = value;

        if (m_Result != null)
        {
            // Attribute 2 of the reply carries the error code; without it the error stays 0.
            NodeAttribute attr = m_Result.getAttributes().getNodeAttribute(2);
            if (attr != null)
                m_Error = (Integer)attr.getValue();
        }
        else
            // no response received
            m_Error = Integer.MIN_VALUE;

        // Runs for a missing reply too, so subclass handlers must check hasResult before reading
        // the result.
        onComplete();
    }

    public int getError()
    {
        return m_Error;
    }

    public int getCallId()
    {
        return m_CallId;
    }
}
