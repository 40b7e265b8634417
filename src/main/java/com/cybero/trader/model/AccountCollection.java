/*
 * Keeps accounts by id in two maps: a cache of every account ever created and a sorted list of the
 * accounts currently listed. add reuses a cached account, clears it and lists it, so clearing the
 * list never drops the Account objects themselves.
 */
package com.cybero.trader.model;

import com.cybero.trader.Data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class AccountCollection implements Iterable<Account> {
	/**
	 * Static, so it is shared by all collections; getFirst returns the account with the most
	 * recently added id, which is null once that id is removed from the list.
	 */
	private static int last_account_id = 0;
	private Data m_Trader;
    private HashMap<Integer, Account> m_Cache;
	
	private SortedMap<Integer, Account> m_List;
	
	public AccountCollection(Data data)
	{
		m_Cache = new HashMap<Integer, Account>();
		m_List = new TreeMap<Integer, Account>();
		m_Trader = data;
	}
	
	public void clear()
	{
		m_List.clear();
	}
	
	public void clearIfEmpty()
	{
		// Ids are collected first so the map is not changed while it is being iterated.
		ArrayList<Integer> deleted = new ArrayList<Integer>();
		for (Account account: this)
		{
			if (account.isDeleted())
			{
				deleted.add(Integer.valueOf(account.getId()));
			}
		}
		
		for (int id : deleted)
		{
			m_List.remove(id);
		}
	}
	
	public void zeroAll()
	{
		// Goes over the cache, so accounts no longer listed are zeroed too.
		for (Account account : m_Cache.values())
		{
			account.getPositions().zeroAll();
		}
	}
	
	public Account add(int accountId)
	{
		last_account_id = accountId;
		Account account = m_Cache.get(accountId);
		if (account == null)
		{
			account = new Account(m_Trader, accountId);
			m_Cache.put(accountId, account);
		}

		account.clear();
		m_List.put(account.getId(), account);
		
		return account;
	}
	
	/**
	 * Looks only in the listed accounts, not the cache.
	 */
	public Account find(final int accountId)
	{
		Account account = m_List.get(accountId);
		
		return account;
	}
	
	public int count()
	{
		return m_List.size();
	}
	
	public Account getFirst()
	{
		return m_List.get(last_account_id);
	}
	
	public Collection<Account> values()
	{
		return m_List.values();
	}
	
	public int size()
	{
		return m_List.size();
	}

	@Override
	public Iterator<Account> iterator() 
	{
		return m_List.values().iterator();
	}
}
