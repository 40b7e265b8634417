/*
 * Stores signals by name, with a second map from an assigned index to a signal that setIndex fills
 * and clearIndexes empties, also resetting each named signal's index to -1. The name map is the
 * main store: count, iteration, subscription and group queries all read it. getIterator and
 * getSignalByGroup skip obsolete signals, but the plain iterator returns them too.
 */
package com.cybero.trader.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignalCollection implements Iterable<Signal>{

	private Map<String, Signal> m_ByName = new HashMap<>();
	private Map<Integer, Signal> m_ByIndex = new HashMap<>();

	public Signal getSignal(String name) {
		return m_ByName.get(name);
	}

	public Signal getSignal(int index) {
		return m_ByIndex.get(index);
	}

	public int getCount() {
		return m_ByName.size();
	}

	public Signal find(String name) {
		return m_ByName.get(name);
	}

	public void clearIndexes() {
		m_ByIndex.clear();

		for (Signal signal : m_ByName.values()) {
			if (signal != null)
				signal.setIndex(-1);
		}
	}

	public void add(Signal signal) {
		// A second signal with a name already present is ignored, so the first one stays.
		if (!m_ByName.containsKey(signal.getName())) {
			m_ByName.put(signal.getName(), signal);
		}
	}

	public void setIndex(Signal signal, int index) {
		signal.setIndex(index);
		// Setting an index already in use replaces the earlier signal in the index map, but that
		// signal keeps its own index value.
		m_ByIndex.put(index, signal);
	}

	public Iterable<Signal> getIterator() {
		ArrayList<Signal> item_list = new ArrayList<Signal>();

		for (Signal item : m_ByName.values()) {
			if (!item.IsObsolete())
				item_list.add(item);
		}
		return item_list;
	}
	
	@Override
	public Iterator<Signal>iterator(){
		return m_ByName.values().iterator();
		
	}

	public void subscribeSignal(Set<String> names) {
		for (Signal item : m_ByName.values()) {
			if (names.contains(item.getName())) {
				// Marks slot 0 as subscribed; names in the set that match no stored signal are
				// ignored.
				item.setSubscribedSignal(0, true);
			}
		}
	}

	public List<Signal> getSignalByGroup(String groupName) {
		List<Signal> result = new ArrayList<>();

		for (Signal item : m_ByName.values()) {
			// compareTo makes the match exact and case-sensitive; a signal with a null group name
			// would throw here.
			if (item.getGroupName().compareTo(groupName) == 0) {
				if (!item.IsObsolete())
					result.add(item);
			}
		}
		// Sorts by display name in plain String order, so upper-case names come before lower-case
		// ones.
		Collections.sort(result, new Comparator<Signal>() {

			@Override
			public int compare(Signal object1, Signal object2) {
				String name1 = object1.displayName();
				String name2 = object2.displayName();

				return name1.compareTo(name2);
			}
			
		});

		return result;
	}
}
