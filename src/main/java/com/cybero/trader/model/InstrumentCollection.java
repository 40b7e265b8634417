/*
 * Indexes instruments by name and, once assigned, by integer index, and offers filtered views over
 * them. Names are the primary key: getCount, iteration and lookups all go through the name map,
 * while the index map only holds instruments passed to setIndex. clearIndexes empties the index
 * map and resets each instrument's own index to -1, keeping both sides in step.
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

public class InstrumentCollection implements Iterable<Instrument>
{

    private Map<String, Instrument> m_ByName = new HashMap<String, Instrument>();
    private Map<Integer, Instrument> m_ByIndex = new HashMap<Integer, Instrument>();

    public Instrument getInstrument(String name)
    {
        return m_ByName.get(name);
    }

    public Instrument getInstrument(int index)
    {
        return m_ByIndex.get(index);
    }

    public int getCount()
    {
        return m_ByName.size();
    }

    public Instrument find(String name)
    {
        return m_ByName.get(name);
    }

    public void clearIndexes()
    {
        m_ByIndex.clear();
        for (Instrument instrument : m_ByName.values())
        {
            if (instrument != null)
            {
                instrument.setIndex(-1);
            }
        }
    }

    /**
     * A second instrument with a name already present is ignored, so the first one added is kept.
     */
    public void add(Instrument instrument)
    {
        if (!m_ByName.containsKey(instrument.getName()))
        {
            m_ByName.put(instrument.getName(), instrument);
        }
    }

    /**
     * Updates both the instrument and the map; an index reused for another instrument replaces the
     * earlier map entry.
     */
    public void setIndex(Instrument instrument, int index)
    {
        instrument.setIndex(index);
        m_ByIndex.put(index, instrument);
    }
    /**
     * Returns a new list without obsolete instruments, whereas iterator() yields every instrument.
     */
    public Iterable<Instrument> getIterator(){
        ArrayList<Instrument> item_list = new ArrayList <Instrument> ();
        for (Instrument item : m_ByName.values()) {
            if(!item.IsObsolete()){
                item_list.add(item);
            }                        
        }
        return item_list;
    }

    public Iterator<Instrument> iterator()
    {
        return m_ByName.values().iterator();
    }

    /**
     * Only turns subscriptions on; instruments whose names are not in the set keep their current
     * state.
     */
    public void subscribe(Set<String> names)
    {
        for (Instrument item : m_ByName.values())
        {
            if (names.contains(item.getName()))
            {
                item.setSubscribed(0, true);
            }
        }
    }

    /**
     * Matches group names exactly, leaves out obsolete instruments, and sorts the rest by
     * displayName().
     */
    public List<Instrument> getInstrumentsByGroup(String groupName)
    {
        List<Instrument> result = new ArrayList<Instrument>();

        for (Instrument item : m_ByName.values())
        {
            if (item.getGroupName().compareTo(groupName) == 0 && !item.IsObsolete())
            {
                result.add(item);
            }
        }

        Collections.sort(result, new Comparator<Instrument>()
        {

            public int compare(Instrument object1, Instrument object2)
            {
                String name1 = object1.displayName();
                String name2 = object2.displayName();
                return name1.compareTo(name2);
            }
        });

        return result;
    }
}
