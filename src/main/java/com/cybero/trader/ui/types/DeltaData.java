/*
 * Gathers the positions, quotes and signals to show, each filtered and sorted by display name,
 * ignoring case. setPositions keeps positions with nonzero volume and also adds their instruments
 * to the quote list, skipping ones already there. setQuotes then appends every subscribed
 * instrument without that check. Setters append to the existing lists and never clear them.
 * Getters hand out the live lists.
 */
package com.cybero.trader.ui.types;

import com.cybero.trader.model.Instrument;
import com.cybero.trader.model.InstrumentCollection;
import com.cybero.trader.model.Position;
import com.cybero.trader.model.PositionCollection;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.SignalCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeltaData {
  private List<Position> positionsList = new ArrayList<Position>();
  private List<Instrument> quotesList = new ArrayList<Instrument>();
  private List<Signal> signalList = new ArrayList<Signal>();

  /**
   * Compares by reference (==), so two distinct Instrument objects with the same name both count
   * as new.
   */
  private boolean inQuotesList(Instrument posInstr) {
    for (Instrument instrument:quotesList) {
      if (posInstr == instrument) return true;
    }
    return false;
  }
  
  public List<Position> getPositions() { return positionsList; }
  
  public void setPositions(PositionCollection positions) {
    for (Position pos:positions) {
      // Zero-volume positions are skipped, and so are their instruments in the quote list.
      if (pos.getVolume() != 0) {
        positionsList.add(pos);
        if (!inQuotesList(pos.getInstrument())) {
          quotesList.add(pos.getInstrument());
        }
      }
    }
    
    // Sorts by lowercased displayName. For example, "eurusd" sorts before "GBPUSD".
    Collections.sort(positionsList,new Comparator<Position>() { 
      public int compare(Position o1,Position o2) {
        String s1 = o1.getInstrument().displayName();
        String s2 = o2.getInstrument().displayName();
        return s1.toLowerCase().compareTo(s2.toLowerCase());
      }
    });
  }
  
  public List<Instrument> getQuotes() { return quotesList; }
  
  public void setQuotes(InstrumentCollection instruments) {
    // Add only subscribed quotes
    for (Instrument instr:instruments) {
      if (instr.isSubscribed()) {
        quotesList.add(instr);
      }
    }
    // Sorts the whole quote list, including instruments added earlier by setPositions.
    Collections.sort(quotesList,new Comparator<Instrument>() { 
      public int compare(Instrument o1,Instrument o2) {
        String s1 = o1.displayName();
        String s2 = o2.displayName();
        return s1.toLowerCase().compareTo(s2.toLowerCase());
      }
    });
  }

  public List<Signal> getSignals() { return signalList; }
  
  public void setSignals(SignalCollection signals) {
    // Add only subscribed signals
    for (Signal instr:signals) {
      if (instr.isSubscribedSignal()) {
        signalList.add(instr);
      }
    }
    // Same case-insensitive displayName order as quotes and positions.
    Collections.sort(signalList,new Comparator<Signal>() { 
      public int compare(Signal o1,Signal o2) {
        String s1 = o1.displayName();
        String s2 = o2.displayName();
        return s1.toLowerCase().compareTo(s2.toLowerCase());
      }
    });
  }
}
