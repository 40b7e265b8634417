/*
 * Builds and persists signal settings in the app cache directory. getSignals produces a name list
 * from the DeltaData given to the constructor, which keeps only the context and that data. The XML
 * path formats each Signalex in m_Signal as a tagged text block, writes the whole text as a single
 * modified-UTF string through an ObjectOutputStream to SignalState.xml, and loadXmlSignal reads it
 * back the same way. All write and read failures are swallowed, so callers only see a missing
 * result, never an exception.
 */
package com.cybero.signals;

import android.content.Context;

import com.cybero.trader.model.Signal;
import com.cybero.trader.ui.types.DeltaData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SignalState
{

    /**
     * Reused output list: cleared and refilled on each getSignals call, so every caller holds the
     * same instance, which changes on the next call.
     */
    private ArrayList<String> m_Signals = new ArrayList<String>();
    private ArrayList<Signalex> m_Signal = new ArrayList<Signalex>();
    private Context m_Context;
    private DeltaData m_Data;

    public SignalState(String name, String labelBid, boolean check_more, boolean check_less, boolean check_active_signal, String more_price, String less_price, Context context, DeltaData data)
    {
        m_Context = context;
        m_Data = data;
    }

    public ArrayList<String> getSignals(){
        m_Signals.clear();
        // Without DeltaData the returned list is empty.
        if (m_Data != null)
        {
            List<Signal> signals = m_Data.getSignals();
            for (Signal s : signals)
            {
                m_Signals.add(s.getName());
            }
        }
        return m_Signals;
    }

    public void saveSignalText()
    {
        File out = new File(m_Context.getCacheDir(), "Signal.txt");

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(out));
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            String setText = null;
            oos.writeUTF(setText);

            oos.close();
        } catch (Exception e) {

        } finally {
            // The buffered stream is closed again in finally so the file is released even when
            // writing throws before oos.close.
            if (bos != null) {
                try { bos.close(); } catch (Exception e) { }
            }
        }
    }

    /**
     * Builds one block per signal, inserting values by string concatenation without escaping, for
     * example a name EURUSD with more set to true at 100 gives <Instrument>EURUSD</Instrument>
     * then <More>true</More> and <Price_more>100</Price_more>.
     */
    private StringBuilder FormatSignal(Signalex signal){

        StringBuilder sb = new StringBuilder();
        sb.append("<Signal>");
        sb.append('\n');
        sb.append("<Instrument>" + signal.getSignalName() + "</Instrument>");
        sb.append('\n');
        sb.append("<More>" + signal.getMoreActive() + "</More>");
        sb.append('\n');
        sb.append("<Price_more>" + signal.getMoreValue() + "</Price_more>");
        sb.append("<Less>" + signal.getLessActive() + "</Less>");
        sb.append('\n');
        sb.append("<Less_price>" + signal.getLessValue() + "</Less_price>");
        sb.append('\n');
        sb.append("<Active>" + signal.getActive() + "</Active>");
        sb.append('\n');
        sb.append("</Signal>");
        sb.append('\n');

        return sb;
    }

    /**
     * XML declaration followed by one block per entry of m_Signal; with no entries the result is
     * the declaration alone.
     */
    public StringBuilder CreateXmlSignals(){
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version='1.0' encoding='utf-8'?>");
        for (Signalex s: m_Signal)
        {
          sb.append(FormatSignal(s));
        }
        return sb;
    }

    public void saveXmlSignals(){
        File out = new File(m_Context.getCacheDir(), "SignalState.xml");

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(out));
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            // writeUTF throws for text whose encoded form exceeds 65535 bytes; that exception is
            // caught below and the save is silently lost.
            oos.writeUTF(CreateXmlSignals().toString());

            oos.close();
        } catch (Exception e) {

        } finally {
            if (bos != null) {
                try { bos.close(); } catch (Exception e) { }
            }
        }
    }

    /**
     * Mirrors saveXmlSignals: an object stream header followed by one UTF string; returns null
     * when the file is absent or reading fails.
     */
    public String loadXmlSignal(){
        File in = new File(m_Context.getCacheDir(), "SignalState.xml");

        String XmlState = null;
        if (in.exists()) {
            BufferedInputStream bos = null;
            try {
                bos = new BufferedInputStream(new FileInputStream(in));
                ObjectInputStream oos = new ObjectInputStream(bos);

                XmlState = oos.readUTF();

                oos.close();
            } catch (Exception e) {

            } finally {
                if (bos != null) {
                    try { bos.close(); } catch (Exception e) { }
                }
            }
        }
        return XmlState;
    }
}
