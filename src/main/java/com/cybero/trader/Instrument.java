/*
 * Value holder for one instrument's string fields, all set once in the constructor and never
 * changed. GroupActivity builds instances from "name;data;delta" lines and passes null for bid,
 * ask, group and display name, so those getters return null for such instances.
 */
package com.cybero.trader;

public class Instrument {
    private String m_Name;
    private String m_Data;
    private String m_Delta;
    private String m_Bid;
    private String m_Ask;
    private String m_DisplayName;
    private String m_Group;

    /**
     * The constructor takes group before displayName, unlike the order in which the fields are
     * declared.
     */
    public Instrument(String name, String data, String delta, String bid, String ask, String group, String displayName){
        m_Name = name;
        m_Data = data;
        m_Delta = delta;
        m_Bid = bid;
        m_Ask = ask;
        m_Group = group;
        m_DisplayName = displayName;
    }

    public String getName(){
        return m_Name;
    }

    public String getData(){
        return m_Data;
    }

    public String getDelta(){
        return m_Delta;
    }

    public String getBid(){
        return m_Bid;
    }

    public String getAsk(){
        return m_Ask;
    }

    public String getGroup() { return m_Group; }

    public String getDisplayName() {
        return m_DisplayName;
    }
}
