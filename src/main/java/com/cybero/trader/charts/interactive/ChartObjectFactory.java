/*
 * Maps each chart object type to the display name shown for it, for example Line to "Trend Line"
 * and HLine to "Horizontal Line". Any type without its own case falls back to "<unknown>".
 */
package com.cybero.trader.charts.interactive;

import com.cybero.trader.charts.ChartObjectType;

public final class ChartObjectFactory 
{ 

    public static String getObjectName(ChartObjectType objectType)
    {
        String name;
        // A null type throws NullPointerException at the switch and never reaches the default
        // case.
        switch (objectType)
        {
            case Channel:
                name = "Channel";
                break;
            case FiboArc:
                name = "Fibo Arc";
                break;
            case FiboFan:
                name = "Fibo Fan";
                break;
            case FiboLine:
            	name = "Fibo Line";
                break;
            case GannFan:
                name = "Gann Fan";
                break;
            case HLine:
                name = "Horizontal Line";
                break;
            case Label:
                name = "Label";
                break;
            case Line:
            	name = "Trend Line";
                break;
            case VLine:
            	name = "Vertical Line";
                break;
            default:
                name = "<unknown>";
                break;
        }
        return name;
    }
}
