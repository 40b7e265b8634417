/*
 * Sends a message id as attribute 10, builds one NewsItem from each reply node with id 1 in reply
 * order, and then passes itself to the News object that made it.
 */
package com.cybero.trader.model.calls;

import com.cybero.trader.model.News;
import com.cybero.trader.model.NewsItem;
import com.cybero.trader.protocol.PacketNode;

import java.util.LinkedList;
import java.util.List;

public class GetOldNewsCall extends Call
{
	private List<NewsItem> m_Items = new LinkedList<NewsItem>();
	private News caller;

	public GetOldNewsCall(News caller, int msgID)
	{
		
        super(Call.Kind.GetOldNews);
        getParams().addAttribute(10, msgID);
        this.caller =  caller;
        
        
    }
    @Override
    protected void onComplete()
    {
        if (this.hasResult()) {
            for (PacketNode xnode : this.getResult().getNodes().GetNodesById(1)) {
                this.m_Items.add(new NewsItem(xnode));
            }
        }

        super.onComplete();
        // Called also when no reply came, leaving getItems empty.
        caller.getOldNewsCompleted(this);
    }

    public List<NewsItem> getItems()
    {
    	return this.m_Items;
    }
}
