/*
 * Asks the server for named variables and stores the returned name-value pairs in a map that
 * getValue reads once the Data object is told the call finished. The request lists the names in
 * one node with id 1; the reply holds one node with id 1 per variable.
 */
package com.cybero.trader.model.calls;

import com.cybero.trader.Data;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GetUserVariablesCall extends Call
{
    private final Map<String, String> m_Values = new HashMap<String, String>();
    private Data caller;

    public GetUserVariablesCall(Data caller)
    {
        super(Call.Kind.GetUserVariables);
        List<String> names = new LinkedList<String>();
        names.add("trader.android.version");
        {
            // Each name is added as attribute 0 of this single node; the list holds one name.
            PacketNode xnode = super.createNode(1);
            for (String name : names)
            {
                xnode.addAttribute(0, name);
            }
        }
        this.caller =  caller;
    }

    @Override
    protected void onComplete()
    {
        if (this.hasResult())
        {
            for (PacketNode xnode : this.getResult().getNodes().GetNodesById(1))
            {
                NodeAttribute varName = xnode.getAttributes().getNodeAttribute(0);
                String secID = (String) varName.getValue();
                String secSymbol = (String) xnode.getAttributes().getNodeAttribute(1).getValue();;
                // Entries with a null or empty name are dropped, and a name seen twice keeps its
                // last value.
                if ( secID != null && secID.length() > 0 )
                {
                    this.m_Values.put(secID, secSymbol);
                }
            }
        }

        super.onComplete();
        caller.getVersionCompleted(this);        
    }
    
    public String getValue(String name)
    {
        // Null when the name was not in the reply or no reply came.
        String result = this.m_Values.get(name); 
        return result;
    }
}
