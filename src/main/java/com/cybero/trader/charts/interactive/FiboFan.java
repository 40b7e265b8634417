/*
 * Draws three rays from point A through points on the vertical line through B, placed 38.2%, 50%
 * and 61.8% of the way from A's height to B's height, and hit-tests touches against them. Each ray
 * is labelled with one minus its ratio, so the ray closest to A's level reads "0.618". paint and
 * onHitTest build the ray endpoints with the same formula from the shared m_Values table. The rays
 * are tested only after the superclass hit test fails.
 */
package com.cybero.trader.charts.interactive;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.cybero.trader.charts.ChartObjectType;

import java.text.DecimalFormat;

public class FiboFan extends FiboObject {
    
    
    public FiboFan(FiboObjectSettings settings) {
        super(settings);
    }

    public ChartObjectType getObjectType() {
    	
        return ChartObjectType.FiboFan;
    }
    
    public String getName() {
    	
        return "FiboFan";
    }
    
    private final static double[] m_Values = new double[] {0.382, 0.500, 0.618};
    private static DecimalFormat m_Format = new DecimalFormat("0.000");
    
    protected void paint(Canvas g) {
        
        super.paint(g);
        
        Point a = getPointA();
        Point b = getPointB();
        // This is the cached stroke shared with the base object; it is passed on unchanged.
        Paint p = getFiboStroke();
        int dy = b.y - a.y;
        
        for (double value : m_Values) {
        	
            try {
                
                // Example: A=(0,0), B=(100,200) and value 0.382 give b1=(100,76). drawRay then
                // continues the ray past b1.
                Point b1 = new Point(b.x, a.y + (int)(dy * value ));
                
                drawRay(g, p, a, b1, false, true);
                
                String text = null;
                // 1 - 0.382 gives "0.618", so the label names the remaining fraction rather than
                // the ray's own ratio.
                text = m_Format.format(1 - value);
                
                Rect rt = new Rect();
                
                Paint temp = new Paint();
                temp.setStyle(Paint.Style.FILL);
                temp.setColor(getFiboColor());
                temp.getTextBounds(text, 0, text.length(), rt);
                
                // The label is always raised by its text height. It is also moved left by its text
                // width when B is below-left or above-right of A in screen coordinates.
                if (a.y < b.y) {
                	
                    if (a.x < b.x) {
                        b1.set(b1.x, b1.y - rt.height());
                    } else {
                        b1.set(b1.x - rt.width(), b1.y - rt.height());
                    }
                } else {
                	
                    if (a.x < b.x) {
                        b1.set(b1.x - rt.width(), b1.y - rt.height());
                    } else {
                        b1.set(b1.x, b1.y - rt.height());
                    }
                }

                
                g.drawText(text, b1.x, b1.y, temp);
            } catch (Exception e) {
            }
        }
    }
    
    public boolean onHitTest(Point p) {
    	
        boolean res = false;
        res = super.onHitTest(p);
        
        if (!res) {
        	
            Point a = getPointA();
            Point b = getPointB();
            // Orders the points so a has the smaller x.
            if (b.x < a.x) {
            	
                a = getPointB();
                b = getPointA();
            }
            double dy = b.y - a.y;
            
            for (double value : m_Values) {
            	
                try {
                    
                    // Uses the same endpoint formula as paint, so the rays that can be selected
                    // are the ones drawn.
                    Point b1 = new Point(getPointB().x, getPointA().y + (int)(value * (getPointB().y - getPointA().y)));
                    boolean near = isNearByRay(getPointA(), b1, p);
                    
                    if (near) {
                        res = true;
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
        
        return res;
    }
    
	@Override
	protected Class<?> onGetActivityClass() 
	{
		return FiboFanActivity.class;
	}
}
