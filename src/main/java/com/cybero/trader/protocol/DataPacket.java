package com.cybero.trader.protocol;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/// <summary>
/// Implements DataPacket interface
/// </summary>
public class DataPacket 
{
    /// <summary>
    /// Private field saves packet identifier
    /// </summary>
    private int m_PacketId;

    /// <summary>
    /// Private field saves child nodes
    /// </summary>
    private NodeCollection m_Nodes;

    /// <summary>
    /// Private field saves attributes
    /// </summary>
    private AttributeCollection m_Attributes;

    /// <summary>
    /// Private field saves attribute values
    /// </summary>
    private AttributeValueCollection m_AttributeValues;

    /// <param name="packetId">packet instance identifier</param>
    /// <summary>
    /// Constructs new DataPacket instance
    /// </summary>
    public DataPacket(int packetId) 
    {
        // A packet owns its own node list and attribute collection; neither is shared with other
        // packets.
        m_PacketId = packetId;
        m_Nodes     = new NodeCollection();
        m_Attributes   = new AttributeCollection();
        // Created after m_Attributes because it takes that collection as its argument.
        m_AttributeValues = new AttributeValueCollection(m_Attributes);
    }

    /// <param name="packet">source packet to copy</param>
    /// <param name="node">      target node</param>
    /// <summary>
    /// Copy packet structure including attributes to packet node
    /// </summary>
    public static void copyPacketToNode(DataPacket packet, PacketNode node) 
    {
        // The packet's root attributes land on node itself. Each top-level packet node then
        // becomes a fresh child of node, and addNodes copies its subtree.
        for(Map.Entry<Integer, NodeAttribute> pair : packet.getAttributes()) {
            node.addAttribute(pair.getKey(), pair.getValue());
        }
        
        // Node ids are kept as they are. addNode always appends, so children with equal ids stay
        // separate.
        for(PacketNode childNode : packet.getNodes()) {
            addNodes(childNode, node.addNode(childNode.get_NodeId()));
        }
    }

    /// <param name="node">  source node</param>
    /// <param name="packet">target packet</param>
    /// <summary>
    /// Copy nodes structure info packet including attributes to target packet node
    /// </summary>
    public static void copyNodeToPacket(PacketNode node, DataPacket packet) 
    {
        // DataPacket.addAttribute calls setId on the attribute it receives, so each copied
        // attribute's id is set to its key.
        for(Map.Entry<Integer, NodeAttribute> pair : node.getAttributes()) {
            packet.addAttribute(pair.getKey(), pair.getValue());
        }
        
        for(PacketNode childNode : node.getNodes()) {
            addNodes(childNode, packet.addNode(childNode.get_NodeId()));
        }
    }

    /// <param name="source">source node</param>
    /// <param name="target">target node</param>
    /// <summary>
    /// Copy nodes structure tree including attributes to target node
    /// </summary>
    private static void addNodes(PacketNode source, PacketNode target) 
    {
        // PacketNode.addAttribute stores the attribute without calling setId, so its id stays
        // whatever it already was.
        for(Map.Entry<Integer, NodeAttribute> pair : source.getAttributes()) {
            target.addAttribute(pair.getKey(), pair.getValue());
        }
    	
		// The recursion goes as deep as the tree.
		for(PacketNode childNode : source.getNodes()) {
    	    addNodes(childNode, target.addNode(childNode.get_NodeId()));
    	}
    }

    /// <param name="source">  source packet</param>
    /// <param name="target">target packet</param>
    /// <summary>
    /// Copy nodes structure tree to target packet
    /// </summary>
    public static void addNonEmptyNodes(DataPacket source, DataPacket target) 
    {
        // Root attributes are always copied. A subtree with no attribute anywhere in it is
        // dropped.
        for(Map.Entry<Integer, NodeAttribute> pair : source.getAttributes()) {
            target.addAttribute(pair.getKey(), pair.getValue());
        }
    	
		for(PacketNode node : source.getNodes()) {
	        // totalAttributeCount counts the whole subtree, so a node with no attributes of its
	        // own is kept when a descendant has one.
	        if (node.totalAttributeCount() > 0) {
	    	    addNonEmptyNodes(node, target.addNode(node.get_NodeId()));
	        }
    	}
    }

    /// <param name="source">source node</param>
    /// <param name="target">target node</param>
    /// <summary>
    /// Add only nodes with attributes
    /// </summary>
    private static void addNonEmptyNodes(PacketNode source, PacketNode target) 
    {
        for(Map.Entry<Integer, NodeAttribute> pair : source.getAttributes()) {
            target.addAttribute(pair.getKey(), pair.getValue());
        }
    	
		// Same pruning rule, applied one level down.
		for(PacketNode node : source.getNodes()) {
	        if (node.totalAttributeCount() > 0) {
	    	    addNonEmptyNodes(node, target.addNode(node.get_NodeId()));
	        }
    	}
    }

    /// <summary>
    /// Gets packet identifier
    /// </summary>
    public int getPacketId() 
    {
        return m_PacketId;
    }

    /// <summary>
    /// Gets collection of attributes
    /// </summary>
    public AttributeCollection getAttributes() 
    {
        return m_Attributes;
    }

    /// <summary>
    /// Gets collection of attributes as values
    /// </summary>
    public AttributeValueCollection getAttributeValues() 
    {
        return m_AttributeValues;
    }

    /// <summary>
    /// Computes number of attributes including all child nodes
    /// </summary>
    public int getTotalAttributeCount() 
    {
    	// Example: a root with 2 attributes and one child holding 1 attribute, whose own child
    	// holds 3, gives 6.
    	int result = m_Attributes.count();
		
    	for (PacketNode node : m_Nodes) {
    	    result += node.totalAttributeCount(); 
    	}
    	
        return result;
    }

    /// <summary>
    /// Gets all nodes of current packet node
    /// </summary>
    public NodeCollection getNodes() 
    {
        return m_Nodes;
    }

    /// <summary>
    /// Computes total number of nodes including all child nodes
    /// </summary>
    public int totalNodeCount() 
    {
    	// Counts every descendant but not the packet itself, so an empty packet gives 0.
    	int result = m_Nodes.count();
		
    	for (PacketNode node : m_Nodes) {
    	    result += node.totalNodeCount();
    	}
    	
        return result;
    }

    /// <param name="nodeId">node identfier</param>
    /// <summary>
    /// Adds new child node to current packet node
    /// </summary>
    public PacketNode addNode(int nodeId) 
    {
		// Always appends a new node, even when nodeId is already used.
		PacketNode node = new PacketNode(nodeId);
        m_Nodes.addNode(node);
        return node;
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="attribute">   attribute to store at packet node</param>
    /// <summary>
    /// Add attribute to packet attributes
    /// </summary>
    public void addAttribute(int attrId, NodeAttribute attribute) 
    {
    	// Overwrites the id on the caller's instance. DataPacketEncoder writes attr.getId(), so
    	// this keeps the written id equal to the key.
    	attribute.setId(attrId);
        m_Attributes.setNodeAttribute(attrId, attribute);
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add boolean attribute to packet attributes
    /// </summary>
    public void addAttribute(int attrId, boolean value) 
    {
		// Each typed overload wraps value in a new NodeAttribute whose format follows the Java
		// type: int gives Int32, long gives Int64, BigDecimal gives Currency.
		NodeAttribute attr = new NodeAttribute(value);
		attr.setId(attrId);
    	m_Attributes.setNodeAttribute(attrId, attr);
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add int attribute to packet attributes
    /// </summary>
    public void addAttribute(int attrId, int value) 
    {
		NodeAttribute attr = new NodeAttribute(value);
		attr.setId(attrId);
    	m_Attributes.setNodeAttribute(attrId, attr);
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add long attribute to packet attributes
    /// </summary>
    public void addAttribute(int attrId, long value) 
    {
		NodeAttribute attr = new NodeAttribute(value);
		attr.setId(attrId);
    	m_Attributes.setNodeAttribute(attrId, attr);
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add currency attribute to packet attributes
    /// </summary>
    public void addAttribute(int attrId, BigDecimal value) 
    {
		NodeAttribute attr = new NodeAttribute(value);
		attr.setId(attrId);
    	m_Attributes.setNodeAttribute(attrId, attr);
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add single attribute to packet attributes
    /// </summary>
    public void addAttribute(int attrId, float value) 
    {
		NodeAttribute attr = new NodeAttribute(value);
		attr.setId(attrId);
    	m_Attributes.setNodeAttribute(attrId, attr);
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add double attribute to packet attributes
    /// </summary>
    public void addAttribute(int attrId, double value) 
    {
		NodeAttribute attr = new NodeAttribute(value);
		attr.setId(attrId);
    	m_Attributes.setNodeAttribute(attrId, attr);
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add DateTime attribute to packet attributes
    /// </summary>
    public void addAttribute(int attrId, Date value) 
    {
		NodeAttribute attr = new NodeAttribute(value);
		attr.setId(attrId);
    	m_Attributes.setNodeAttribute(attrId, attr);
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add String attribute to packet attributes
    /// </summary>
    public void addAttribute(int attrId, String value) 
    {
		NodeAttribute attr = new NodeAttribute(value);
		attr.setId(attrId);
    	m_Attributes.setNodeAttribute(attrId, attr);
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add StringBuilder attribute to packet attributes
    /// </summary>
    public void addAttribute(int attrId, StringBuilder value) 
    {
		NodeAttribute attr = new NodeAttribute(value);
		attr.setId(attrId);
    	m_Attributes.setNodeAttribute(attrId, attr);
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add binary array attribute to packet attributes
    /// </summary>
    public void addAttribute(int attrId, byte[] value) 
    {
		NodeAttribute attr = new NodeAttribute(value);
		attr.setId(attrId);
    	m_Attributes.setNodeAttribute(attrId, attr);
    }
}
