package com.cybero.trader.protocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered list of child nodes that allows duplicate nodeIds. addNode is package-private, so only
 * this package adds nodes.
 */
public class NodeCollection implements Iterable<PacketNode> {

    /// <summary>
    /// Private list of child nodes
    /// </summary>
    private List<PacketNode> m_Nodes;

    /// <summary>
    /// Constructs collection of child nodes
    /// </summary>
    public NodeCollection(){
    	m_Nodes = new ArrayList<PacketNode>();
    }

    /// <summary>
    /// Returns all nodes as an array
    /// </summary>
    public PacketNode[] getNodes() 
    {
        // Returns a new array, so changing it leaves the collection unchanged.
        PacketNode[] nodes = new PacketNode[m_Nodes.size()];
        PacketNode[] result = (PacketNode[])m_Nodes.toArray(nodes); 
        return result;
    }

    /// <param name="index">node index</param>
    /// <returns>Child node by index</returns>
    /// <summary>
    /// Returns node by index
    /// </summary>
	public PacketNode getNode(int index) {
		// An index outside 0..count()-1 throws IndexOutOfBoundsException.
		return m_Nodes.get(index);
	}

    /// <summary>
    /// Total nodes count
    /// </summary>
    public int count() 
    {
        return m_Nodes.size();
    }

    /// <returns>all nodes by nodeId</returns>
    /// <summary>
    /// Provides array of all child nodes by nodeId
    /// </summary>
	public PacketNode[] GetNodesById(int nodeId) {
        // Matches come back in insertion order. When none match, the result is an empty array,
        // never null.
        List<PacketNode> list = new ArrayList<PacketNode>();

        for(PacketNode node : m_Nodes) 
        {
            if (node.get_NodeId() == nodeId)
                list.add(node);
        }

        return (PacketNode[])list.toArray(new PacketNode[0]);

	}

    /// <param name="node">new node to add</param>
    /// <summary>
    /// Method adds new node to the collection of child nodes
    /// </summary>
    void addNode(PacketNode node) 
    {
        m_Nodes.add(node);
    }

	@Override
	public Iterator<PacketNode> iterator() {
		return m_Nodes.iterator();
	}

	public Collection<PacketNode> getNodesAsCollection() {
		// Returns the backing list itself, not a copy, so changes through it alter this
		// collection.
		return m_Nodes;
	}
}
