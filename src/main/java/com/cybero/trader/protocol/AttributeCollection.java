/*
 * Stores a node's attributes keyed by numeric id, keeping each attribute's own id equal to its
 * key.
 */
package com.cybero.trader.protocol;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AttributeCollection implements Iterable<Map.Entry<Integer, NodeAttribute>> {

	private Map<Integer, NodeAttribute> m_Attributes = new HashMap<>();

	public NodeAttribute getNodeAttribute(int key) {
		// Null when no attribute has that id.
		NodeAttribute result = m_Attributes.get(key);
		return result;
	}

	public Collection<NodeAttribute> getNodeAttributesAsCollection() {
		return m_Attributes.values();
	}

	public void setNodeAttribute(int key, NodeAttribute value) {
		// Null values are ignored; an existing attribute with the same key is replaced.
		if (value != null) {
			value.setId(key);
			m_Attributes.put(key, value);
		}
	}

	public int count() {
		return m_Attributes.size();
	}

	@Override
	public Iterator<Map.Entry<Integer, NodeAttribute>> iterator() {
		// Iteration follows HashMap order, not the order attributes were added.
		return m_Attributes.entrySet().iterator();
	}
}
