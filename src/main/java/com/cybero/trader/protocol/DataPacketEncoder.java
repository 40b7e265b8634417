package com.cybero.trader.protocol;

import java.util.Collection;

/**
 * Template for encoding. Subclasses write the headers, footers and single attributes, while this
 * class fixes their order to mirror DataPacketDecoder.
 */
public abstract class DataPacketEncoder {

	protected abstract void writePacketHeader(DataPacket packet); 
    protected abstract void writePacketFooter(DataPacket packet); 
    protected abstract void writeNodeHeader(PacketNode node); 
    protected abstract void writeNodeFooter(PacketNode node);
    protected abstract void writeAttribute(int attrId, NodeAttribute attr);
    protected abstract void writeAttributeFooter();

    /// <param name="packet">encodable packet instance</param>
    /// <summary>
    /// Entry method for packet encoding
    /// </summary>
    public void encode(DataPacket packet) {
        if (packet == null)
            throw new IllegalArgumentException("packet");

        // Header, root attributes, nodes, footer: this order must match what the decoder reads.
        writePacketHeader(packet);
        writeAttributes(packet.getAttributes());
        writeNodes(packet.getNodes());
        writePacketFooter(packet);
    }

    /// <param name="source">Source of attributes</param>
    /// <summary>
    /// Encodes attribute collection using encoder 
    /// </summary>
    private void writeAttributes(AttributeCollection source) 
    {
        Collection<NodeAttribute> attributes = source.getNodeAttributesAsCollection();

        for(NodeAttribute attr : attributes) {
            // The id written is the attribute's own getId(), not its key in the collection.
            writeAttribute(attr.getId(), attr);
        }

        // The footer is written even when there are no attributes, so the reader always finds the
        // end of the list.
        writeAttributeFooter();
    }

    /// <param name="source">Source of child nodes</param>
    /// <summary>
    /// Encodes list of child nodes using encoder
    /// </summary>
    private void writeNodes(NodeCollection source) 
    {
    	// Unlike attributes, no list footer is written here; ending a node list falls to
    	// writeNodeFooter and writePacketFooter.
    	Collection<PacketNode> nodes = source.getNodesAsCollection();
    	if (nodes != null) {
	        for (PacketNode node : nodes) {
	            writePacketNode(node);
	        }
        }
    }

    /// <param name="node">source data node</param>
    /// <summary>
    /// Encodes data node using encoder
    /// </summary>
    private void writePacketNode(PacketNode node)
    {
    	// The recursion goes as deep as the tree.
    	writeNodeHeader(node);
        writeAttributes(node.getAttributes());
        writeNodes(node.getNodes());
        writeNodeFooter(node);
    }
    
}
