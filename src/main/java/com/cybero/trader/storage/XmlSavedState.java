/*
 * Keeps the user's subscribed instrument names and signal names as two sets, each saved one name
 * per line in its own private app file. The constructor loads both sets, and each falls back to
 * fixed defaults when its file is missing, unreadable or empty. Each setter rewrites its file and
 * then replaces the cached set with one read back from disk; the add methods go through the
 * setters. The object also owns the XmlInstrumentCollection built from the state path, and update
 * refreshes it after reloading the instrument set.
 */
package com.cybero.trader.storage;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * XmlSavedState .java
 * 
 * This class is the manager of XmlInstrumentCollection and manage user-related objects
 * 
 */
public class XmlSavedState {
	
	private String subscribed_instruments_file = "UserInstrument";
	private String subscribed_signals_file = "UserSignals";
	
	private Context context;
	private XmlInstrumentCollection m_Instruments;
	
	/**
	 * Replaced by a fresh set on every reload; getSubscribedInstrument hands out this live set.
	 */
	private Set<String>instruments;
    
    public XmlSavedState(Context con, String state_path)
    {
    	context = con;
    	m_Instruments = new XmlInstrumentCollection(con, state_path);
        instruments = loadUInstrumentFile();
        user_signals = loadUSignalFile();
    }

    public synchronized XmlInstrumentCollection getInstrments() 
    {
    	synchronized (m_Instruments.m_List) 
    	{
			return m_Instruments;
        }
    }

    public void update()
    {
    	instruments = loadUInstrumentFile();
    	// Only the instrument set is reloaded here; the signal set is left as it is.
    	m_Instruments.updateInstruments(null);
    }

    /**
     * Each line is one name, and duplicate lines collapse into one entry in the set.
     */
    public Set<String> loadUInstrumentFile()
    {
        Set<String> subscribedinstrument=new HashSet<String>(); 
        
        try
        {
			FileInputStream fis = context.openFileInput(subscribed_instruments_file);
            BufferedReader in = new BufferedReader(new InputStreamReader(fis), 8192);
            String item=null;
            while(null!=(item=in.readLine()))
            {
            	subscribedinstrument.add(item);
            }
            fis.close();
            Log.d("load_file", subscribedinstrument.toString());
        } 
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // An empty file also gives the defaults, so saving an empty set cannot clear the
        // subscriptions: setSubscribedInstrument with no names writes an empty file, and the
        // reload returns these six names.
        if(subscribedinstrument.isEmpty())
        {
        	subscribedinstrument.add("EURUSD");
        	subscribedinstrument.add("USDRUR");
        	subscribedinstrument.add("GOLDcfd");
        	subscribedinstrument.add("BRNcfd");
        	subscribedinstrument.add("SBcfd");
        	subscribedinstrument.add("SBERcfd");
        	
        }
        
		return subscribedinstrument;
    }
    
    public Set<String> loadUSignalFile()
    {
        Set<String> subscribedsignal=new HashSet<String>(); 
        
        try
        {
			FileInputStream fis = context.openFileInput(subscribed_signals_file);
            BufferedReader in = new BufferedReader(new InputStreamReader(fis), 8192);
            String item=null;
            while(null!=(item=in.readLine()))
            {
            	subscribedsignal.add(item);
            }
            fis.close();
            Log.d("load_signal", subscribedsignal.toString());
        } 
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // Same rule as for instruments, with two default names.
        if(subscribedsignal.isEmpty())
        {
            subscribedsignal.add("EURUSD");
            subscribedsignal.add("SBERcfd");
        }
        
		return subscribedsignal;
    }
    
    public Set<String> getSubscribedInstrument()
    {
    	return instruments;
    }
	
	public void setSubscribedInstrument(Set<String> user_choice)
    {
		Log.d("save_file", user_choice.toString());
		
		 try
		 {
			 // MODE_PRIVATE replaces the previous contents, so the file ends up holding just the
			 // names in user_choice.
			 FileOutputStream fos = context.openFileOutput(subscribed_instruments_file, Context.MODE_PRIVATE);
			 BufferedWriter out=new BufferedWriter(new OutputStreamWriter(fos), 8192);
			 for (String instrument : user_choice)
			 {
				 out.write(instrument);
				 out.write("\n");
			 }
			 out.flush();
			 out.close();
			 // Reached only when the write succeeded; it swaps in a new set read from the file and
			 // refreshes the instrument collection.
			 update();
		 } 
		 catch (FileNotFoundException e)
		 {
		 	e.printStackTrace();
		 }
		 catch (IOException e)
		 {
		 	e.printStackTrace();
		 }
    }

private Set<String> user_signals;

public Set<String> getSubscribedSignal()
{
	return user_signals;
}

/**
 * Rewrites the whole file, then replaces the user_signals field with a new set read back from
 * disk.
 */
public void setSubscribedSignal(Set<String> user_choice)
{
	Log.d("save_signal", user_choice.toString());
	
    try
    {
        FileOutputStream fos = context.openFileOutput(subscribed_signals_file, Context.MODE_PRIVATE);
        BufferedWriter out=new BufferedWriter(new OutputStreamWriter(fos), 8192);
        for (String signal : user_choice)
        {
            out.write(signal);
            out.write("\n");
        }
        out.flush();
        out.close();
        user_signals = loadUSignalFile();
    } 
    catch (FileNotFoundException e)
    {
        e.printStackTrace();
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }
}

public void addSubscribedInstrument(String instrument)
{
	for (String key : instruments)
    {
    	// compareTo returning 0 means the strings are equal, so a name already present returns
    	// without touching the file. The loaded set is not empty, so a null name throws here.
    	if(instrument.compareTo(key) == 0)
			return;
    }
	
	// Example: with {EURUSD}, adding GOLDcfd puts it in the cached set, rewrites the file with
	// both names and then replaces the field with the set read back.
	instruments.add(instrument);
	setSubscribedInstrument(instruments);
}

public void addSubscribedSignal(String signal)
{
	for (String key : user_signals)
    {
    	if(signal.compareTo(key) == 0)
			return;
    }
	
	// Adds to the cached signal set and rewrites the signals file through setSubscribedSignal.
	user_signals.add(signal);
	setSubscribedSignal(user_signals);
}

}
