/*
 * Seven preset chart colours, in the same order as the colour positions 0..6 used by the settings
 * screens, with indexOf turning a colour value back into that position.
 */
package com.cybero.trader.charts.interactive;

import android.graphics.Color;

public enum DefaultColor 
{
    RED(Color.RED),
    GREEN(Color.GREEN),
    BLUE(Color.BLUE),
    ORANGE(Color.rgb(255, 170, 0)),
    MAGENTA(Color.rgb(255, 107, 210)),
    CYAN(Color.rgb(130, 255, 232)),
    LILAC(Color.rgb(238, 204, 255));
    
    private DefaultColor(int color)
    {
        m_ColorValue = color;
    }
    
    public int getColor()
    {
        return m_ColorValue;
    }
    
    /**
     * The comparisons follow declaration order, so for a listed colour the result equals its
     * ordinal, e.g. BLUE gives 2.
     */
    public static int indexOf(int colorValue)
    {
        // A colour matching no entry returns 0, the same index as red, so Color.BLACK gives 0.
        int index = 0;
        if (colorValue == RED.getColor())
        {
            index = 0;
        }
        else if (colorValue == GREEN.getColor())
        {
            index = 1;
        }
        else if (colorValue == BLUE.getColor())
        {
            index = 2;
        }
        else if (colorValue == ORANGE.getColor())
        {
            index = 3;
        }
        else if (colorValue == MAGENTA.getColor())
        {
            index = 4;
        }
        else if (colorValue == CYAN.getColor())
        {
            index = 5;
        }
        else if (colorValue == LILAC.getColor())
        {
            index = 6;
        }
        return index;
    }
    
    private final int m_ColorValue;
}
