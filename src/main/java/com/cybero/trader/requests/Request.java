/*
 * Base class for account requests sent as text commands. A subclass builds its command in
 * getCommand. post records the caller and the trader, then passes that command to the trader
 * through send. Server replies come back through applyDelta, which copies the state, error,
 * expiration and timeout attributes that are present. Subclass setters call checkLocked, so they
 * throw once lock() has been called.
 */
package com.cybero.trader.requests;

import com.cybero.trader.Data;
import com.cybero.trader.model.Account;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;

import java.util.Date;

public abstract class Request {
    /**
     * Shared counter: each new instance takes the current value as its id and then advances it, so
     * the first request gets id 1 unless setId overrides it.
     */
    private static int            UniqueId = 1;
    protected Object              caller;

    private Data                  m_Trader;
    private boolean               m_Dirty       = false;
    private boolean               m_Locked      = false;
    private int                   m_Id          = UniqueId++;
    private Account               m_Account;
    private int                   m_Error       = 0;
    /**
     * Every request starts in the edit state; only applyDelta and setBroken change it.
     */
    private int                   m_State       = RequestState.edit;
    private Date                  m_ExpTime;
    private int                   m_Timeout;

    protected Data getTrader() { return m_Trader; }
    protected void setTrader(Data value) { m_Trader = value; }

    public boolean isDirty() {
        return m_Dirty;
    }
    public void setDirty(boolean value) {
        m_Dirty = value;
    }

    public boolean isLocked() {
        return m_Locked;
    }
    public void lock() {
        m_Locked = true;
    }

    protected void checkLocked() throws Exception  {
        if (m_Locked) throw new Exception("Request is locked: modifications is prohibited");
    }


    public int getId() {
        return m_Id;
    }
    public void setId(int id) {
        m_Id = id;
    }

    public int getState() {
        return m_State;
    }

    public int getError() {
        return m_Error;
    }

    public Date getExpTime() {
        return m_ExpTime;
    }

    public int getTimeout() {
        return m_Timeout;
    }

    public Account getAccount() {
        return m_Account;
    }
    public void setAccount(Account value) throws Exception {
        checkLocked();
        m_Account = value;
    }

    protected abstract String getCommand() throws Exception;

    public void post(Object caller,Data trader) throws Exception {
        // post refuses a locked request but does not set the lock itself.
        if (isLocked()) throw new Exception("Request was already sent");
        this.caller  = caller;
        m_Trader     = trader;
        // getCommand runs before send, so a validation exception from a subclass aborts the post
        // before anything reaches the trader.
        String Cmd   = getCommand();
        send(Cmd);
        System.out.println(Cmd);
    }

    public void applyDelta(PacketNode packetNode)  {
        // attribute tags: 1 = state, 2 = error, 3 = expiration time, 4 = timeout
        NodeAttribute attr = packetNode.getAttributes().getNodeAttribute(1);
        if (attr != null) {
            int AState = (Integer)attr.getValue();
            // Only a real state change sets the dirty flag; changes to error, expiration or
            // timeout leave it as it was.
            if (AState != m_State) {
                m_Dirty      = true;
                m_State = AState;
            }
        }
        // Each attribute is optional, and an attribute missing from the packet leaves its field
        // unchanged.
        attr = packetNode.getAttributes().getNodeAttribute(2);
        if (attr != null) {
            m_Error = (Integer)attr.getValue();
        }
        attr = packetNode.getAttributes().getNodeAttribute(3);
        if (attr != null) {
            m_ExpTime = (Date)attr.getValue();
        }
        attr = packetNode.getAttributes().getNodeAttribute(4);
        if (attr != null) {
            m_Timeout = (Integer)attr.getValue();
        }
    }

    protected void send(String Cmd) throws Exception {
        m_Trader.sendCommand(this, Cmd);
    }

    /**
     * Marks a failed request as completed with error -1 and does not touch the dirty flag.
     */
    protected void setBroken() {
        m_Error    = -1;
        m_State    = RequestState.completed;
    }
}
