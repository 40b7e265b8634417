/*
 * Draws three arcs centred on point A, with radii of 38.2%, 50% and 61.8% of the A–B distance,
 * each labelled with its ratio, and hit-tests a touch against those arcs. paint and onHitTest
 * share the m_Values table, so changing it changes both what is drawn and what can be selected.
 * Only the half-circle on B's side of A's horizontal is drawn, and the hit test keeps the same
 * half-plane rule. A touch is checked against the arcs only after it misses the base line's own
 * hit test.
 */
package com.cybero.trader.charts.interactive;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.cybero.trader.charts.ChartObjectType;

import java.text.DecimalFormat;

public class FiboArc extends FiboObject {
    
    public FiboArc(FiboObjectSettings settings) {
    	
        super(settings);
    }
    
    public ChartObjectType getObjectType() {
    	
        return ChartObjectType.FiboArc;
    }

    public String getName() {
    	
        return "FiboArc";
    }
    /**
     * Arc ratios, also used as label text through m_Format, e.g. 0.5 becomes "0.500".
     */
    private final static double[] m_Values = new double[] {0.382, 0.500, 0.618};
    private static DecimalFormat m_Format = new DecimalFormat("0.000");
    
    protected void paint(Canvas g) {
        
        super.paint(g);
        
        double dx = 0;
        dx = getPointA().x - getPointB().x;
        double dy = 0;
        dy = getPointA().y - getPointB().y;
        
        // Example: A=(100,100) and B=(130,140) give dx=-30, dy=-40 and distance 50, so the radii
        // are 19, 25 and 30 (the cast truncates 30.9).
        double distance = Math.sqrt(dx * dx + dy * dy);
        
        for (double value : m_Values) {
        	
            String text = null;
            text = m_Format.format(value);
            
            int radius = 0;
            radius = (int)(value * distance);
            try {
                
                Point pt = null;
                pt = new Point(getPointA());
                
                Point p1 = new Point(getPointA());
                Point p2 = new Point(getPointB());
                
                // A radius of 0 happens when A and B coincide or are very close; such an arc is
                // skipped, label included.
                if (radius > 0) {
                	
                    Paint p = null;
                    // The shared fibo Paint is copied so that switching to STROKE style does not
                    // change the cached stroke that other objects draw with.
                    p = new Paint(getFiboStroke());
                    p.setStyle(Paint.Style.STROKE);
                    
                    RectF r = new RectF();
                    
                    float startAngle =0;
                    float sweepAngle =0;
                    
                    
                    r.left = pt.x - radius;
                    r.right = pt.x + radius;
                    
                    // Screen y grows downward, and drawArc measures angles clockwise from 3
                    // o'clock. So when B is below A, the range 0 to 180 is the lower half;
                    // otherwise 180 to 360 is the upper half, and the arc always bulges toward B.
                    if (p2.y > p1.y) {
                    	
                        r.top = pt.y - radius;
                        r.bottom = pt.y + radius;
                        startAngle = 0;
                        sweepAngle = 180;
                        Log.e("Tag","вниз");
                    }
                    
                    else{
                    	
                        r.bottom = pt.y + radius;
                        r.top = pt.y - radius;
                        startAngle = 180;
                        sweepAngle = 180;
                        Log.e("Tag","вверх");
                    }
                    
                    g.drawArc(r, startAngle, sweepAngle, false, p);

                    Paint.FontMetrics fm = p.getFontMetrics();
                    
                    Rect rt = null;
                    rt = new Rect();
                    p.getTextBounds(text, 0, text.length(), rt);
                    float fTextWidth = 0;
                    fTextWidth = rt.width();
                    float fTextAscent = 0;
                    fTextAscent = fm.ascent;
                    Point pt1 = new Point(getPointA());
                    // Centres the label horizontally on A, using the measured text width.
                    pt1.x -= fTextWidth / 2;
                    
                   // Here dy is A.y minus B.y, so a negative value means B is below A. The
                   // baseline then sits at the arc's lowest point, lifted by the (negative) ascent
                   // so the text stays inside the arc. Otherwise it goes 2 px above the arc's top.
                   if(dy < 0){
                    pt1.y += radius + fTextAscent;
                   }else{
                	   pt1.y -= radius + 2;
                   }
                    // The label uses a fresh Paint with only the fibo colour, so it does not take
                    // the stroke's width or pattern.
                    Paint temp = new Paint();
                    temp.setColor(getFiboColor());
                    g.drawText(text, pt1.x, pt1.y, temp);
                }
                
            } catch (Exception e) {
            }
            
        }

    }
    
    public boolean onHitTest(Point p) {
    	
        boolean res = false;
        
        res = super.onHitTest(p);
        
        if (!res) {
        	
            double dx = 0;
            // Here dy is B minus A, the opposite sign to paint's dy. It is compared with dy1 below
            // to find which side of A the touch lies on.
            dx = getPointB().x - getPointA().x;
            double dy = 0;
            dy = getPointB().y - getPointA().y;
            
            double dy1 = 0;
            
            dy1 = p.y - getPointA().y;
            
            double distance = 0;
            distance = Math.sqrt(dx * dx + dy * dy);
            Point pt = null;
            pt = getPointA();
            
            for (double value : m_Values) {
            	
                int radius = 0;
                radius = (int)(value * distance);
                
                if (radius > 0) {
                	
                    try {
                        
                        // The touch counts as near the arc if it lies within 20 px of the full
                        // circle of this radius; the half-plane test below then trims it to the
                        // drawn half.
                        if (distanceToCircle(pt, (double)radius, p) <= 20) {
                            
                           // only the half of the arc that is drawn counts as a hit
                           if (Math.signum(dy) == Math.signum(dy1) || (Math.abs(dy1) <= 10)) {
                                
                                // The first arc hit is enough, so the loop stops.
                                res = true;
                                break;
                            }
                        }
                        
                    } catch (Exception e) {
                    }
                }
            }
        }
        
        return res;
    }
    
	@Override
	protected Class<?> onGetActivityClass() 
	{
		return FiboArcActivity.class;
	}
}
