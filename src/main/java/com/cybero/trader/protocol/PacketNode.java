package com.cybero.trader.protocol;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Tree node holding an id, attributes and children. Unlike DataPacket, its addAttribute overloads
 * never set the attribute's id.
 */
public class PacketNode 
{
    /// <summary>
    /// Provides node identifier
    /// </summary>
    private int m_NodeId;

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

    /// <param name="nodeId">node instance identifier</param>
    /// <summary>
    /// Constructs new PacketNode instance
    /// </summary>
    PacketNode(int nodeId) 
    {
        // The constructor is package-private; code outside the package gets nodes from addNode.
        m_NodeId = nodeId;
        m_Nodes = new NodeCollection();
        m_Attributes   = new AttributeCollection();
        // Created after m_Attributes because it takes that collection as its argument.
        m_AttributeValues = new AttributeValueCollection(m_Attributes);
    }

    /// <summary>
    /// Get node instance identifier
    /// </summary>
    public int get_NodeId() 
    {
        return m_NodeId;
    }

    /// <summary>
    /// Gets collection of attributes
    /// </summary>
    public AttributeCollection getAttributes() 
    {
        return m_Attributes;
    }

    /// <summary>
    /// Gets collection of attributes as values for current node
    /// </summary>
    public AttributeValueCollection getAttributeValues() 
    {
        return m_AttributeValues;
    }

    /// <summary>
    /// Computes number of attributes including all child nodes
    /// </summary>
    public int totalAttributeCount() 
    {
        // Adds this node's own attributes to those of every descendant. Example: 1 here plus
        // children holding 2 and 0 gives 3.
        int result = m_Attributes.count();
        for(PacketNode item : m_Nodes) 
        {
            result += item.totalAttributeCount();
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
        // Counts descendants only, not this node, so a leaf gives 0.
        int result = m_Nodes.count();
        for(PacketNode item : m_Nodes) 
        {
            result += item.totalNodeCount();
        }

        return result;
    }

    /// <param name="nodeId">node identfier</param>
    /// <summary>
    /// Adds new child node to current packet node
    /// </summary>
    public PacketNode addNode(int nodeId) 
    {
        // Always appends a new child, even when nodeId is already used.
        PacketNode node = new PacketNode(nodeId);
        m_Nodes.addNode(node);
        return node;
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute to store at packet node</param>
    /// <summary>
    /// Add attribute to packet node attributes
    /// </summary>
    public void addAttribute(int attrId, NodeAttribute value) 
    {
        // Stores value under attrId without calling setId, so value.getId() can differ from
        // attrId, and the encoder writes getId().
        m_Attributes.setNodeAttribute(attrId, value);
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add boolean attribute to packet node attributes
    /// </summary>
    public void addAttribute(int attrId, boolean value) 
    {
        // The new attribute keeps id 0 in every typed overload below, whatever attrId is. Only the
        // collection key takes attrId.
        m_Attributes.setNodeAttribute(attrId, new NodeAttribute(value));
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add int attribute to packet node attributes
    /// </summary>
    public void addAttribute(int attrId, int value) 
    {
        m_Attributes.setNodeAttribute(attrId, new NodeAttribute(value));
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add long attribute to packet node attributes
    /// </summary>
    public void addAttribute(int attrId, long value) 
    {
        m_Attributes.setNodeAttribute(attrId, new NodeAttribute(value));
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add currency attribute to packet node attributes
    /// </summary>
    public void addAttribute(int attrId, BigDecimal value) 
    {
        m_Attributes.setNodeAttribute(attrId, new NodeAttribute(value));
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add single attribute to packet node attributes
    /// </summary>
    public void addAttribute(int attrId, float value) 
    {
        m_Attributes.setNodeAttribute(attrId, new NodeAttribute(value));
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add double attribute to packet node attributes
    /// </summary>
    public void addAttribute(int attrId, double value) 
    {
        m_Attributes.setNodeAttribute(attrId, new NodeAttribute(value));
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add DateTime attribute to packet node attributes
    /// </summary>
    public void addAttribute(int attrId, Date value) 
    {
        m_Attributes.setNodeAttribute(attrId, new NodeAttribute(value));
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add String attribute to packet node attributes
    /// </summary>
    public void addAttribute(int attrId, String value) 
    {
        m_Attributes.setNodeAttribute(attrId, new NodeAttribute(value));
    }

    /// <param name="attrId">attrid identifier</param>
    /// <param name="value">   attribute value</param>
    /// <summary>
    /// Add binary array attribute to packet node attributes
    /// </summary>
    public void addAttribute(int attrId, byte[] value) 
    {
        m_Attributes.setNodeAttribute(attrId, new NodeAttribute(value));
    }

}
