/*
 * Adds a second colour, width and pattern to the base line for drawing Fibonacci levels, kept in
 * and restored from FiboObjectSettings. load copies the values and drops the cached Paint, and
 * getFiboStroke rebuilds it lazily on next use, so loaded values take effect at the next paint.
 * loadObject and saveObject move the values through SharedPreferences under a given prefix.
 */
package com.cybero.trader.charts.interactive;

import android.content.SharedPreferences;
import android.graphics.Paint;

public class FiboObject extends Line {
    
    public FiboObject(FiboObjectSettings settings) {
        
        super(settings);
        load(settings);
    }
    
    private int m_FiboColor;
    
    public int getFiboColor() {
        return m_FiboColor;
    }
    
    private int m_FiboLineWidth;
    
    private LinePattern m_FiboLinePattern;
    
    private Paint m_FiboStroke;
    
    public Paint getFiboStroke() {
    	
        if (m_FiboStroke == null) {
        	
            // The Paint is built once and shared by every caller until the next load. FiboArc
            // copies it before changing its style.
            m_FiboStroke = StrokeFactory.createStroke(m_FiboLineWidth, m_FiboLinePattern);
            m_FiboStroke.setColor(m_FiboColor);
        }
        
        return m_FiboStroke;
    }

    public void loadObject(SharedPreferences sp, String prefix) {
    	
        FiboObjectSettings settings = new FiboObjectSettings();
        settings.load(sp, prefix);
        load(settings);
    }

    public void saveObject(SharedPreferences sp, String prefix) {
    	
        FiboObjectSettings settings = new FiboObjectSettings();
        // The settings object is filled from the fields before it is written to preferences.
        save(settings);
        settings.save(sp, prefix);
        
    }
    protected void save(FiboObjectSettings settings) {
        
        super.save(settings);
        settings.setFiboColor(m_FiboColor);
        settings.setFiboLineWidth(m_FiboLineWidth);
        settings.setFiboLinePattern(m_FiboLinePattern);
    }
    protected void load(FiboObjectSettings settings) {
        
        super.load(settings);
        m_FiboColor = settings.getFiboColor();
        m_FiboLineWidth = settings.getFiboLineWidth();
        m_FiboLinePattern = settings.getFiboLinePattern();
        // Clearing the cache makes the next getFiboStroke build a stroke with the newly loaded
        // width, pattern and colour.
        m_FiboStroke = null;
    }
}
