/*
 * Keeps an account's positions in two separate structures: a per-instrument cache that find fills
 * on demand, and an ordered list that only add fills and that iteration walks. find never puts
 * anything in the list, so a position is iterated only after it is passed to add. zeroAll acts on
 * the cached positions, while clear and clearIfEmpty act on the list only.
 */
package com.cybero.trader.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PositionCollection implements Iterable<Position> {
	/**
	 * Static, so the numbers given to new positions keep counting across every collection instead
	 * of restarting for each account.
	 */
	private static int m_Index = 0;
	private List<Position> m_Items = new ArrayList<>();
	private HashMap<Instrument, Position>m_Cache = new HashMap<>();
	private Account m_Account;
	public PositionCollection(Account account){
		m_Account = account;
		
	}
	public void clear() {
		m_Items.clear();
	}
	public void clearIfEmpty(){
		// Zero-volume positions are gathered first and removed afterwards, because removing inside
		// the for-each loop would throw ConcurrentModificationException.
		List<Position> deleted = new ArrayList<>();
		for(Position pos : m_Items){
			if(pos.getVolume() == 0)
				deleted.add(pos);
		}
		for(Position pos : deleted){
			m_Items.remove(pos);
		}
	}
	public void zeroAll(){
		for(Position position : m_Cache.values()){
			position.clear();
		}
	}
	public void add(Position position) {
		if (!m_Items.contains(position)) {
			m_Items.add(position);
		}
	}

	public Position find(Instrument instrument) throws Exception {
		if (instrument == null) {
			throw new Exception("Argument null exception: instrument");
		}
		
		Position position = m_Cache.get(instrument);
		if(position == null){
			// An instrument not yet seen gets a new position with the next shared number; caching
			// it makes later calls return the same object.
			position = new Position(m_Account, m_Index++, instrument);
			m_Cache.put(instrument, position);
		}
		
		return position;
	}

	@Override
	public Iterator<Position> iterator() {
		return m_Items.iterator();
	}
}
