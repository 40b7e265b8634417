/*
 * Keeps a price ladder of bid and ask sizes keyed by integer price. applyDelta merges each update
 * into the price map and drops levels whose bid and ask are both zero. It then rebuilds two sorted
 * views: nonzero bids from the highest price down, and nonzero asks from the lowest price up.
 * getBidItem and getAskItem read levels by position and lock the same lists that the rebuild
 * locks.
 */
package com.cybero.trader.model;

import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Matrix {

	private int m_Depth = 10;
	/**
	 * A HashMap, so its values come out in no set order; the bid and ask lists are the sorted
	 * views.
	 */
	private Map<Integer, MatrixItem> m_SortedList = new HashMap<Integer, MatrixItem>();
	private List<MatrixItem> m_BidList = new ArrayList<MatrixItem>();
	private List<MatrixItem> m_AskList = new ArrayList<MatrixItem>();
	private Instrument m_Instrument;
	private Signal m_Signal;

	public Matrix(final Instrument instrument) {
		m_Instrument = instrument;
	}

	public Matrix(final Signal signal) {
		m_Signal = signal;
	}

	public void clear() {
		m_SortedList.clear();
		m_BidList.clear();
		m_AskList.clear();
	}

	/**
	 * Each child node with id 1 is one level: attribute 0 is its price, and attributes 1 and 2 are
	 * optional new bid and ask sizes. An absent side keeps its old size, so a level at 100 with
	 * bid 5 and ask 3 that gets only ask 0 keeps bid 5. A later bid 0 then removes it.
	 */
	public void applyDelta(PacketNode node) {
		PacketNode[] nodes = node.getNodes().GetNodesById(1);
		for (PacketNode mxNode : nodes) {
			int price = (Integer) mxNode.getAttributes().getNodeAttribute(0)
					.getValue();
			MatrixItem item = m_SortedList.get(price);
			if (item == null) {
				item = new MatrixItem(price);
				m_SortedList.put(price, item);
			}
			NodeAttribute attr = mxNode.getAttributes().getNodeAttribute(1);
			if (attr != null) {
				item.setBidSize((Integer) attr.getValue());
			}

			attr = mxNode.getAttributes().getNodeAttribute(2);
			if (attr != null) {
				item.setAskSize((Integer) attr.getValue());
			}
		}

		// Prices are gathered first and removed afterwards, because removing from the map while
		// iterating its values would throw ConcurrentModificationException.
		List<Integer> deleted = new ArrayList<Integer>();

		for (MatrixItem item : m_SortedList.values()) {
			if (item.getAskSize() == 0 && item.getBidSize() == 0) {
				deleted.add(item.getPrice());
			}
		}

		for (Integer i : deleted) {
			int key = i;
			m_SortedList.remove(key);
		}

		// The list is rebuilt under its own lock, so getBidItem never walks a half-filled list.
		synchronized (m_BidList) {
			m_BidList.clear();
			for (MatrixItem mxItem : m_SortedList.values()) {
				if (mxItem.getBidSize() != 0) {
					m_BidList.add(mxItem);
				}
			}
			Collections.sort(m_BidList, new Comparator<MatrixItem>() {
				@Override
				public int compare(MatrixItem first, MatrixItem second) {
					// Descending order: prices 99, 101, 100 sort to 101, 100, 99, so position 0 is
					// the highest bid.
					return first.getPrice() > second.getPrice() ? -1
							: (first.getPrice() < second.getPrice() ? 1 : 0);
				}

			});
		}

		synchronized (m_AskList) {
			m_AskList.clear();
			for (MatrixItem mxItem : m_SortedList.values()) {
				if (mxItem.getAskSize() != 0) {
					m_AskList.add(mxItem);
				}
			}
			Collections.sort(m_AskList, new Comparator<MatrixItem>() {
				@Override
				public int compare(MatrixItem first, MatrixItem second) {
					// Ascending order, so position 0 is the lowest ask.
					return first.getPrice() < second.getPrice() ? -1
							: (first.getPrice() > second.getPrice() ? 1 : 0);
				}

			});
		}
	}

	public Instrument getInstrument() {
		return m_Instrument;
	}

	public Signal getSignal() {
		return m_Signal;
	}

	public int getDepth() {
		return m_Depth;
	}

	public Collection<MatrixItem> getList() {
		return m_SortedList.values();
	}

	public final Collection<MatrixItem> getBidList() {
		return m_BidList;
	}

	/**
	 * Counts along the sorted asks; a position past the end, or a negative one, returns null.
	 */
	public MatrixItem getAskItem(final int position) {
		int count = 0;
		synchronized (m_AskList) {
			for (MatrixItem item : m_AskList) {
				if (count == position) {
					return item;
				}
				count++;
			}
		}

		return null;
	}

	public MatrixItem getBidItem(final int position) {
		int count = 0;
		synchronized (m_BidList) {
			for (MatrixItem item : m_BidList) {
				if (count == position) {
					return item;
				}
				count++;
			}

		}

		return null;
	}

	public Collection<MatrixItem> getAskList() {
		return m_AskList;
	}

}
