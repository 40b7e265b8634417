/*
 * Stores deals in a HashMap keyed by deal id, so a deal added with an existing id replaces the old
 * one. Plain iteration follows HashMap order. getDealByKeyPosition gives position-based access in
 * ascending id order instead.
 */
package com.cybero.trader.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DealCollection implements Iterable<Deal> {

	private HashMap<Integer, Deal> m_ByIndex = new HashMap<Integer, Deal>();
	
	public DealCollection(Account account) {
	}
	
	public void clear() {
		m_ByIndex.clear();
	}

	/**
	 * Copies and sorts the ids ascending on every call, then returns the deal at that zero-based
	 * position. Example: ids {42, 7, 19} give 7 at 0, 19 at 1, 42 at 2, and null at 3 or at any
	 * negative position.
	 */
	public Deal getDealByKeyPosition(int keyPosition) {
		int currentKeyPosition = 0;
		
		List<Integer> keys = new ArrayList<Integer>(m_ByIndex.keySet());
		Collections.sort(keys, new Comparator<Integer>() {				
			@Override
			public int compare(Integer object1, Integer object2) {
				return object1.compareTo(object2);
			}
		});

		Iterator<Integer> it = keys.iterator();
		while (it.hasNext()) {
			int key = it.next();
			if (currentKeyPosition == keyPosition) {
				return m_ByIndex.get(key);				
			}
			currentKeyPosition++;
		}		

		return null;
	}	

	public void add(Deal deal) {
		m_ByIndex.put(deal.getDealID(), deal);
	}
	
	public Deal getDealByID(int dealID) {
		return m_ByIndex.get(dealID);
	}
	
	public int getSize() {
	    return m_ByIndex.size();
	}

	/**
	 * Iterates the map's values in HashMap order, not sorted by id.
	 */
	@Override
	public Iterator<Deal> iterator() {
		return m_ByIndex.values().iterator();
	}

}
