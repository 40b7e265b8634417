package com.cybero.trader.protocol;

import java.io.IOException;

/**
 * Read order is the packet header, then root attributes, then nodes. Each node repeats attributes
 * then child nodes, so this must match DataPacketEncoder's write order.
 */
public abstract class DataPacketDecoder 
{
    /// <returns>Decoded packet</returns>
    /// <summary>
    /// Decodes binary data to the packet structure
    /// </summary>
    public DataPacket decode() throws IOException, DataPacketCodecException 
    {
        int packetId = readPacketHeader();
        DataPacket packet = new DataPacket(packetId);

        // Attributes come before nodes in the stream, so these two calls cannot be swapped.
        readAttributes(packet.getAttributes());
        readNodes(packet.getNodes());

        return packet;
    }

	/// <returns>Decoded packetNode</returns>
    /// <summary>
    /// Decodes binary data to the packetNode structure
    /// </summary>
    private PacketNode readPacketNode() throws IOException 
    {
		PacketNode node;
		int nodeId = readNodeHeader();

        // A negative id ends the current node list and is not a node.
        if (nodeId < 0)
            node = null;
        else {
            node = new PacketNode(nodeId);
            readAttributes(node.getAttributes());
            readNodes(node.getNodes());
        }

        return node;
    }

    /// <param name="target">target collection of data node</param>
    /// <summary>
    /// Decodes collection of data nodes using current reader
    /// </summary>
    private void readNodes(NodeCollection target)  throws IOException 
    {
		// The stream carries no node count; the list ends at the first negative node header.
		while(true) {	        
	        PacketNode node = readPacketNode();
	        
	        if (node == null) {
	            return;
	        }
	        target.addNode(node);
        }
    }

    /// <param name="target">attribute collection</param>
    /// <summary>
    /// Reads attributes from the data node
    /// </summary>
    private void readAttributes(AttributeCollection target) throws IOException
    {
		while(true) {	        
	        NodeAttribute attr = null;
	        int attrId = 0;
	        
	        try {
		        attr = readAttribute();
		        attrId = attr.getId();
	        } catch (DataPacketCodecException e) {
	        	throw new IOException(e);
			}
	        
	        // A negative attribute id marks the end of the list, and that attribute is not stored.
	        if (attrId < 0) 
	            break;

	        if (attr != null)
	        	target.setNodeAttribute(attrId, attr);
        }
    }

    /// <returns>Current attribute from stream</returns>
    /// <summary>
    /// Reads one piece of attribute using current reader
    /// </summary>
    abstract protected NodeAttribute readAttribute() throws IOException, DataPacketCodecException;

    /// <returns>Current node Id, negative at the end of nodes</returns>
    /// <summary>
    /// Reads header of current package node
    /// </summary>
    abstract protected int readNodeHeader() throws IOException;

    /// <returns>Current packet Id</returns>
    /// <summary>
    /// Reads header of the source packet
    /// </summary>
    abstract protected int readPacketHeader() throws IOException, DataPacketCodecException;
}
