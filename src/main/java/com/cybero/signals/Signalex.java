/*
 * Plain mutable holder for one signal's settings: a name, the more and less flags with their int
 * values, and an active flag. SignalState.FormatSignal reads every getter to build one XML block.
 * Fields start at Java defaults (null, false, 0) until a setter is called.
 */
package com.cybero.signals;

public class Signalex
{
    private String m_SignalName;
    private boolean m_More;
    private boolean m_Less;
    private boolean m_Active;
    private int m_MoreValue;
    private int m_LessValue;

    public String getSignalName()
    {
        return m_SignalName;
    }

    public void setSignalName(String value)
    {
        m_SignalName = value;
    }

    public boolean getMoreActive()
    {
        return m_More;
    }

    public void setMoreActivity(boolean value)
    {
        m_More = value;
    }

    public boolean getLessActive()
    {
        return m_Less;
    }

    public void setLessActive(boolean value)
    {
        m_Less = value;
    }

    public boolean getActive()
    {
        return m_Active;
    }

    public void setActive(boolean value)
    {
        m_Active = value;
    }

    public int getMoreValue()
    {
        return m_MoreValue;
    }

    public void setMoreValue(int value)
    {
        m_MoreValue = value;
    }

    public int getLessValue()
    {
        return m_LessValue;
    }

    public void setLessValue(int value)
    {
        m_LessValue = value;
    }
}
