/*
 * Stores orders keyed by order id, so adding an order with an existing id replaces the old one;
 * iteration walks the live map values in no set order.
 */
package com.cybero.trader.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OrderCollection implements Iterable<Order> {

	private HashMap<Integer, Order> m_ByIndex = new HashMap<Integer, Order>();

	public OrderCollection() {
	}

	public void clear() {
		m_ByIndex.clear();
	}

	public int getSize() {
		return m_ByIndex.size();
	}

	/**
	 * Drops every order whose deleted flag is set. The ids are collected first, because removing
	 * inside the values loop would throw ConcurrentModificationException.
	 */
	public void clearIfEmpty() {
		ArrayList<Integer> deleted = new ArrayList<Integer>();

		for (Order order : m_ByIndex.values()) {
			if (order.getDeleted()) {
				deleted.add(order.getOrderID());
			}
		}

		for (Integer i : deleted) {
			int n = i;
			m_ByIndex.remove(n);
		}
	}

	public void add(final Order order) {
		m_ByIndex.put(order.getOrderID(), order);
	}

	public void remove(final int index) {
		m_ByIndex.remove(index);
	}

	public Order getOrderById(final int id) {
		Order order = m_ByIndex.get(id);
		return order;
	}

	@Override
	public Iterator<Order> iterator() {
		return m_ByIndex.values().iterator();
	}

}
