/*
 * Reads attribute values straight from a wrapped AttributeCollection.
 */
package com.cybero.trader.protocol;

public final class AttributeValueCollection
{
	public AttributeValueCollection(AttributeCollection attributes)
        {
            m_Attributes = attributes;
        }

	AttributeCollection m_Attributes;

	public Object getAttributeValue(int key)
	{
		NodeAttribute attribute = m_Attributes.getNodeAttribute(key);
		// Returns null both for a missing attribute and for one whose value is null.
		return attribute == null ? null : attribute.getValue();
	}

}
