/*
 * Requests the list of news channels, turns each reply node with id 1 into a NewsChannel in reply
 * order, and then hands itself to the News object that created it.
 */
package com.cybero.trader.model.calls;

import com.cybero.trader.model.News;
import com.cybero.trader.model.NewsChannel;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;

import java.util.ArrayList;

public class GetNewsChannelListCall extends Call
{
    private ArrayList<NewsChannel> m_Items = new ArrayList<NewsChannel>();
    private News caller;

    public GetNewsChannelListCall(News caller)
    {
        super(Call.Kind.GetNewsChannelList);
        this.caller = caller;
    }

    @Override
    protected void onComplete()
    {
        if (this.hasResult())
        {
            for (PacketNode xnode : this.getResult().getNodes().GetNodesById(1))
            {
                // Attribute 0 holds the channel id and attribute 1 the name; both are read without
                // a null check, so each node must carry them.
                NodeAttribute attr = xnode.getAttributes().getNodeAttribute(0);
                
                Integer channelID =  (Integer)attr.getValue();
                NewsChannel item = new NewsChannel(channelID);
                item.setName((String) xnode.getAttributes().getNodeAttribute(1).getValue());
                this.m_Items.add(item);
            }
        }

        super.onComplete();
        // Runs with or without a reply; without one getItems is empty.
        this.caller.getNewsChannelListCallCompleted(this);
    }

    public Iterable<NewsChannel> getItems()
    {
        return this.m_Items;
    }
}
