/*
 * Keeps a list of instrument records as string maps, persisted in an app-private file through
 * XmlInstrumentParser and XmlInstrumentSerializer. The constructor loads the file. If loading
 * fails, it seeds six default instruments and writes them back, so the file exists for the next
 * start. updateInstruments merges new records by name and rewrites the whole file. The lookup
 * methods read the in-memory list, and getInstrumentByName may add an unsaved stub to it.
 */
package com.cybero.trader.storage;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XmlInstrumentCollection {
    private String file_name;
    private Context conn;
    private FileInputStream input;
    private FileOutputStream output;
    private XmlInstrumentParser parser;
    private XmlInstrumentSerializer serializer;
    /**
     * Records use the keys name, decimals, lotSize, group, description, isObsolete, isDeliverable
     * and displayName. Every record needs a name, because lookups call compareTo on it.
     */
    public List<Map<String, String>> m_List;

    public XmlInstrumentCollection(Context adapter, String fname) {
        file_name = fname;
        conn = adapter;
        boolean rc;
        m_List = new ArrayList<Map<String, String>>();
        // On success m_List is replaced by the parsed list. If parsing succeeds but closing fails,
        // the parsed records stay and the defaults below are added after them.
        rc = loadInstruments();
        if (!rc) {
            Map<String, String> first;
            first = new HashMap<String, String>();
            first.put("name", "EURUSD");
            // Numbers are stored as strings, and the flags as "false".
            first.put("decimals", Integer.toString(4));
            first.put("lotSize", Integer.toString(1000));
            first.put("group", "Forex");
            first.put("description", "Курс евро к доллару США");
            first.put("isObsolete", Boolean.toString(false));
            first.put("isDeliverable", Boolean.toString(false));
            first.put("displayName", "EURUSD");
            m_List.add(first);

            first = new HashMap<String, String>();
            first.put("name", "USDRUR");
            first.put("decimals", Integer.toString(4));
            first.put("lotSize", Integer.toString(100000));
            first.put("group", "Forex");
            first.put("description", "Курс доллара США к российскому рублю(со спецсессиями в выходные дни)");
            first.put("isObsolete", Boolean.toString(false));
            first.put("isDeliverable", Boolean.toString(false));
            first.put("displayName", "USDRUR");
            m_List.add(first);

            first = new HashMap<String, String>();
            first.put("name", "GOLDcfd");
            first.put("decimals", Integer.toString(2));
            first.put("lotSize", Integer.toString(1));
            first.put("group", "Precious Metals");
            first.put("description", "Стоимость одной унции золота. Унция - 31 грамм. Котируется в USD");
            first.put("isObsolete", Boolean.toString(false));
            first.put("isDeliverable", Boolean.toString(false));
            first.put("displayName", "Золото");
            m_List.add(first);

            first = new HashMap<String, String>();
            first.put("name", "BRNcfd");
            first.put("decimals", Integer.toString(2));
            first.put("lotSize", Integer.toString(10));
            first.put("group", "Commodities");
            first.put("description", "Стоимость одного барреля нефти марки Brent. Баррель - 158,76 литров. Котируется в USD. Биржа ICE - Europe");
            first.put("isObsolete", Boolean.toString(false));
            first.put("isDeliverable", Boolean.toString(false));
            first.put("displayName", "Нефть BRENT");
            m_List.add(first);

            first = new HashMap<String, String>();
            first.put("name", "SBcfd");
            first.put("decimals", Integer.toString(2));
            first.put("lotSize", Integer.toString(1));
            first.put("group", "Agriculture(CFD)");
            first.put("description", "Стоимость 10000 фунтов сахара. 1 фунт = 0,4536 кг. Биржа ICE. Котируется в USD");
            first.put("isObsolete", Boolean.toString(false));
            first.put("isDeliverable", Boolean.toString(false));
            first.put("displayName", "Сахар");
            m_List.add(first);

            first = new HashMap<String, String>();
            first.put("name", "SBERcfd");
            first.put("decimals", Integer.toString(2));
            first.put("lotSize", Integer.toString(30));
            first.put("group", "Russian Equities(CFD)");
            first.put("description", "Курс акции ОАО Сбербанк России (ММВБ). Основные видами деятельности, формирующие доходы - кредитование, операции с ценными бумагами и банковские услуги, приносящие комиссионный доход. Котируется в RUR");
            first.put("isObsolete", Boolean.toString(false));
            first.put("isDeliverable", Boolean.toString(false));
            first.put("displayName", "Сбербанк");
            m_List.add(first);

            // A null argument skips the merge and just writes the seeded list to the file.
            updateInstruments(null);
        }
    }

    /**
     * Returns true only when opening, parsing and closing all succeed. Exceptions other than I/O
     * errors are swallowed without output, and the method returns false.
     */
    public boolean loadInstruments() {
        boolean rc = false;
        try {
            input = conn.openFileInput(file_name);
            parser = new XmlInstrumentParser(input);
            m_List = parser.parse();
            input.close();
            rc = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

        } finally {
            // Runs even after a successful close. Closing a FileInputStream that is already closed
            // has no effect.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rc;
    }

    /**
     * Adds only records whose name has no exact, case-sensitive match in the current list, and
     * existing records are never updated. For example, with EURUSD stored, an input of EURUSD and
     * GBPUSD adds only GBPUSD. Two records with the same new name in one input are both added,
     * because they are checked only against m_List.
     */
    public void updateInstruments(List<Map<String, String>> instruments) {
        if (instruments != null) {
            List<Map<String, String>> instrumentsToAdd = new ArrayList<Map<String, String>>();
            for (Map<String, String> instrument : instruments) {
                boolean isPresent = false;
                for (Map<String, String> exists : m_List) {
                    if (exists.get("name").compareTo(instrument.get("name")) == 0) {
                        isPresent = true;
                        break;
                    }
                }
                if (!isPresent) {
                    instrumentsToAdd.add(instrument);
                }
            }
            // New records are collected first and added after the loop, so m_List is not changed
            // while it is being iterated.
            m_List.addAll(instrumentsToAdd);
        }

        try {
            // MODE_PRIVATE replaces the file, so the whole list is rewritten on each call. On a
            // write error the in-memory list is kept.
            output = conn.openFileOutput(file_name, Context.MODE_PRIVATE);
            serializer = new XmlInstrumentSerializer(output);
            serializer.serialize(m_List);
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear, exact-match search by name. An unknown name gets a new record holding only its name,
     * which is added to the list but not saved. That record has no group, so the group queries
     * below never return it.
     */
    public Map<String, String> getInstrumentByName(String name) {

        for (Map<String, String> item : m_List) {
            if (item.get("name").compareTo(name) == 0) {
                return item;
            }
        }

        Map<String, String> instrument = new HashMap<String, String>();
        instrument.put("name", name);
        m_List.add(instrument);
        return instrument;
    }

    /**
     * Each result is a pair [displayName, name], in list order and unsorted. group must not be
     * null.
     */
    public List<List<String>> getInstrumentNamesByGroup(String group) {
        List<List<String>> names = new ArrayList<List<String>>();
        for (Map<String, String> item : m_List) {
            if (group.equals(item.get("group"))) {
                List<String> name = new ArrayList<String>();
                name.add(0, item.get("displayName"));
                name.add(1, item.get("name"));
                names.add(name);
            }
        }
        return names;
    }

    public List<List<String>> getNonObsoleteNamesByGroup(String group) {
        List<List<String>> names;
        names = new ArrayList<List<String>>();
        for (Map<String, String> item : m_List) {
            // The flags must be the exact string "false", so records that lack them are left out.
            if (group.equals(item.get("group")) && "false".equals(item.get("isObsolete")) && "false".equals(item.get("isDeliverable"))) {
                List<String> name = new ArrayList<String>();
                name.add(0, item.get("displayName"));
                name.add(1, item.get("name"));
                names.add(name);
            }
        }
        // Sorted by display name, ignoring case, so "gold" comes before "Sugar".
        Collections.sort(names, new Comparator<List<String>>() {
            @Override
            public int compare(List<String> n1, List<String> n2) {
                String s1 = n1.get(0);
                String s2 = n2.get(0);
                return s1.toLowerCase().compareTo(s2.toLowerCase());
            }
        });

        return names;
    }
}
