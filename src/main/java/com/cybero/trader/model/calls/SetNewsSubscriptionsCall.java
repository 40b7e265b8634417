/*
 * Sends the chosen news channels as one node with id 1 per channel, each holding the channel id in
 * attribute 0; an empty set sends no nodes.
 */
package com.cybero.trader.model.calls;

import com.cybero.trader.model.NewsChannel;
import com.cybero.trader.protocol.PacketNode;

public class SetNewsSubscriptionsCall extends Call 
{
    public SetNewsSubscriptionsCall(Iterable<NewsChannel> channels)
    {
        super(Call.Kind.SetNewsSubscriptions);
        for (NewsChannel channel : channels)
        {
            PacketNode xnode = getParams().addNode(1);
            xnode.addAttribute(0, channel.getChannelId());
        }
    }
}
