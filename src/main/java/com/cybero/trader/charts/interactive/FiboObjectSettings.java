/*
 * Holds the settings of a Fibonacci drawing: the base line's settings plus a separate colour,
 * width and pattern for the levels, read and written as named parameters. The constructor makes
 * the base line red, width 1 and solid. The field initialisers make the levels green, width 1 and
 * solid.
 */
package com.cybero.trader.charts.interactive;

import com.cybero.trader.charts.indicators.ParamsReader;
import com.cybero.trader.charts.indicators.ParamsWriter;

public class FiboObjectSettings extends LineSettings {
    
    public FiboObjectSettings() {
    	
        setColor(DefaultColor.RED.getColor());
        setLineWidth(1);
        setLinePattern(LinePattern.Solid);
    }
    
    private int m_FiboColor = DefaultColor.GREEN.getColor();
	
    public int getFiboColor() {
        return m_FiboColor;
    }
    
    public void setFiboColor(int value) {
        m_FiboColor =value;
    }
    
    private LinePattern m_FiboLinePattern = LinePattern.Solid;
    
    public LinePattern getFiboLinePattern() {
        return m_FiboLinePattern;
    }
    
    public void setFiboLinePattern(LinePattern pattern) {
        m_FiboLinePattern = pattern;
    }
  
    private int m_FiboLineWidth = 1;
    
	public int getFiboLineWidth() {
        return m_FiboLineWidth;
    }
    
    public void setFiboLineWidth(int value) {
        m_FiboLineWidth = value;
    }
    
    @Override
    public void onLoad(ParamsReader reader) {
    	
        super.onLoad(reader);
        int  fiboColor  = 0;
        // Each read falls back to the current value, so a key missing from the stored parameters
        // keeps the default.
        fiboColor = reader.getColor("FiboColor", getFiboColor());
        
        int fiboLineWidth = 0;
        fiboLineWidth = reader.getInt("FiboLineWidth", getFiboLineWidth());
        
        LinePattern fiboLinePattern;
        fiboLinePattern = reader.getEnum("FiboLinePattern", LinePattern.class, getFiboLinePattern());
        
        // The values are applied only after all three reads, through the setters.
        setFiboColor(fiboColor);
        setFiboLineWidth(fiboLineWidth);
        setFiboLinePattern(fiboLinePattern);
    }
    
   
    @Override
    public void onSave(ParamsWriter writer) {
    	
        super.onSave(writer);
        
        // These key names must match the ones read in onLoad, or saved values are ignored on
        // reload.
        writer.setColor("FiboColor", getFiboColor());
        writer.setInt("FiboLineWidth", getFiboLineWidth());
        writer.setEnum("FiboLinePattern", getFiboLinePattern());
    }
	
}
