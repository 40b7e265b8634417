/*
 * Draws and edits a channel of two parallel lines: one through points A and B, the other from C
 * along the same A to B vector. Placing puts all three points at the touch, lifts C by 40 pixels,
 * and enters B dragging. A drag starts by testing handles B, C, then A when selected, otherwise it
 * moves the whole object, and onDrag applies that mode until onDragEnd clears the fixed flags.
 * State comes from and goes to ChannelSettings, and the cached stroke is rebuilt after each load.
 */
package com.cybero.trader.charts.interactive;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;

import com.cybero.trader.charts.ChartObject;
import com.cybero.trader.charts.ChartObjectType;
import com.cybero.trader.charts.ChartPoint;
import com.cybero.trader.charts.ChartZone;

public class Channel extends ChartObject 
{
    /**
     * Chooses which point onDrag moves; Move shifts all three together.
     */
    private enum DragMode
    {
        DragA, DragB, DragC, Move
    }
    
    public Channel(ChannelSettings settings)
    {
        load(settings);
    }

    public String getName()
    {
        return "Channel";
    }

    public ChartObjectType getObjectType()
    {
        return ChartObjectType.Channel;
    }

    protected Class<?> onGetActivityClass()
    {
        return ChannelActivity.class;
    }
    
    protected Paint getStroke()
    {
        // Built lazily from width and pattern, then kept until load clears it, so width, pattern
        // and colour take effect only through load.
        if (m_Stroke == null)
        {
            m_Stroke = StrokeFactory.createStroke(m_LineWidth, m_LinePattern);
            m_Stroke.setColor(m_Color);
        }
        
        return m_Stroke;
    }
    
    public void onPlace(Point location)
    {
        super.onPlace(location);
        m_PointA.setFixed(false);
        // The touch x is snapped through getSnapX; B and C then copy A's location, so the first
        // line has zero length until B is dragged out.
        m_PointA.setX(getSnapX(location.x));
        m_PointA.setY(location.y);
        m_PointA.Translate(getZone(), true);
        m_PointB.setFixed(true);
        m_PointB.setLocation(m_PointA.getLocation());
        m_PointB.Translate(getZone(), true);
        m_PointC.setFixed(true);
        m_PointC.setLocation(m_PointA.getLocation());
        // Lowering y by 40 puts C 40 pixels above A on screen, which gives the channel its
        // starting width.
        m_PointC.setY(m_PointC.getY() - 40);
        m_PointC.Translate(getZone(), true);
        // The drag that follows placement stretches B away from A.
        m_DragMode = DragMode.DragB;
    }

    public Point onDragBegin(Point location)
    {
        Point delta = new Point();
        Rect r = new Rect();
        r.left = m_PointB.getX() - 20;
        r.right = m_PointB.getX() + 20;
        r.top = m_PointB.getY() - 20;
        r.bottom = m_PointB.getY() + 20;
        // Handles are tested in the order B, C, A inside 40 pixel squares, so B wins where boxes
        // overlap, as right after placement when B sits on A.
        if (isSelected() && r.contains(location.x, location.y))
        {
            m_DragMode = DragMode.DragB;
            m_PointB.setFixed(true);
            // delta is the grabbed point minus the touch: B at (100,50) touched at (90,60) gives
            // (10,-10).
            delta.x = m_PointB.getX() - location.x;
            delta.y = m_PointB.getY() - location.y;
        }
        else
        {
            Rect r1 = new Rect();
            r1.left = m_PointC.getX() - 20;
            r1.right = m_PointC.getX() + 20;
            r1.top = m_PointC.getY() - 20;
            r1.bottom = m_PointC.getY() + 20;
            if (isSelected() && r1.contains(location.x, location.y))
            {
                m_DragMode = DragMode.DragC;
                m_PointC.setFixed(true);
                delta.x = m_PointC.getX() - location.x;
                delta.y = m_PointC.getY() - location.y;
            }
            else
            {
                Rect r2 = new Rect();
                r2.left = m_PointA.getX() - 20;
                r2.right = m_PointA.getX() + 20;
                r2.top = m_PointA.getY() - 20;
                r2.bottom = m_PointA.getY() + 20;
                if (isSelected() && r2.contains(location.x, location.y))
                {
                    m_DragMode = DragMode.DragA;
                }
                else
                {
                    // A touch outside every handle, or on an unselected channel, moves the whole
                    // channel.
                    m_DragMode = DragMode.Move;
                    m_PointB.setFixed(true);
                    m_PointC.setFixed(true);
                }
                // Both the A handle and a whole move measure delta from A.
                m_PointA.setFixed(true);
                delta.x = m_PointA.getX() - location.x;
                delta.y = m_PointA.getY() - location.y;
            }
        }
        
        return delta;
    }

    public void onDragEnd()
    {
        m_PointA.setFixed(false);
        m_PointB.setFixed(false);
        m_PointC.setFixed(false);
    }

    public void onDrag(Point location)
    {
        // Snapping, and the offsets applied in Move, change the caller's Point object.
        location.x = getSnapX(location.x);
        switch (m_DragMode)
        {
            case DragA:
                m_PointA.setLocation(location);
                m_PointA.Translate(getZone());
                break;
            case DragB:
                m_PointB.setLocation(location);
                m_PointB.Translate(getZone());
                break;
            case DragC:
                m_PointC.setLocation(location);
                m_PointC.Translate(getZone());
                break;
            case Move:
                // Move keeps the A to B and B to C offsets: A (0,0), B (50,-20), C (50,-60) moved
                // to (10,10) gives B (60,-10) and C (60,-50).
                int dx = m_PointB.getX() - m_PointA.getX();
                int dy = m_PointB.getY() - m_PointA.getY();
                int cx = m_PointC.getX() - m_PointB.getX();
                int cy = m_PointC.getY() - m_PointB.getY();
                m_PointA.setLocation(location);
                m_PointA.Translate(getZone());
                location.offset(dx, dy);
                m_PointB.setLocation(location);
                m_PointB.Translate(getZone());
                location.offset(cx, cy);
                m_PointC.setLocation(location);
                m_PointC.Translate(getZone());
                break;
        }
    }

    protected void paint(Canvas g) 
	{
        ChartZone zone = getZone();
        if(zone != null)
        {
        	// Points are translated against the zone on every paint before their pixel locations
        	// are read.
        	m_PointA.Translate(getZone());
	        m_PointB.Translate(getZone());
	        m_PointC.Translate(getZone());
       
	        Paint p = getStroke();
	        Point p1 = new Point(m_PointA.getLocation());
	        Point p2 = new Point(m_PointB.getLocation());
	        drawRay(g, p, p1, p2, true, true);
	        Point location = new Point(m_PointC.getLocation());
	        // The second line runs from C to C plus the A to B vector, which keeps it parallel to
	        // AB.
	        int dx = m_PointB.getX() - m_PointA.getX();
	        int dy = m_PointB.getY() - m_PointA.getY();
	        location.offset(dx, dy);
	        Point p3 = new Point(m_PointC.getLocation());
	        drawRay(g, p, p3, location, true, true);
        }
    }

    public void drawSelection(Canvas g) 
	{
        // Marks the three handles with 20 pixel squares: red for A, green for B, blue for C.
        Rect r = new Rect();
        r.left = m_PointA.getX()-10;
        r.right = m_PointA.getX()+10;
        r.top = m_PointA.getY()-10;
        r.bottom = m_PointA.getY()+10;
        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setStyle(Style.FILL);
        g.drawRect(r, p);

        Rect r1 = new Rect();
        Paint p1 = new Paint();
        p1.setColor(Color.GREEN);
        p1.setStyle(Style.FILL);
        r1.left = m_PointB.getX()-10;
        r1.right = m_PointB.getX()+10;
        r1.top = m_PointB.getY()-10;
        r1.bottom = m_PointB.getY()+10;
        g.drawRect(r1, p1);

        Rect r2 = new Rect();
        Paint p2 = new Paint();
        p2.setColor(Color.BLUE);
        p2.setStyle(Style.FILL);
        r2.left = m_PointC.getX()-10;
        r2.right = m_PointC.getX()+10;
        r2.top = m_PointC.getY()-10;
        r2.bottom = m_PointC.getY()+10;
        g.drawRect(r2, p2);
    }

    public boolean onHitTest(Point p)
    {
        // A hit is a touch within 20 pixels of either line, using the same parallel construction
        // as paint and the locations from the last translation.
        double dist1, dist2;
        Point p1 = new Point(m_PointA.getLocation());
        Point p2 = new Point(m_PointB.getLocation());
        dist1 = distanceToLine(p1, p2, p);
        Point location = new Point(m_PointC.getLocation());
        int dx = m_PointB.getX() - m_PointA.getX();
        int dy = m_PointB.getY() - m_PointA.getY();
        location.offset(dx, dy);
        Point p3 = new Point(m_PointC.getLocation());
        dist2 = distanceToLine(p3, location, p);
        return Math.min(dist1, dist2) <= 20;
    }

    public void loadObject(SharedPreferences sp, String key)
    {
        ChannelSettings settings = new ChannelSettings();
        settings.load(sp, key);
        load(settings);
    }

    public void saveObject(SharedPreferences sp, String key)
    {
        // The live point objects are handed over, not copies, before the settings are written
        // under key.
        ChannelSettings settings = new ChannelSettings();
        settings.setPointA(m_PointA);
        settings.setPointB(m_PointB);
        settings.setPointC(m_PointC);
        settings.setColor(m_Color);
        settings.setLineWidth(m_LineWidth);
        settings.setLinePattern(m_LinePattern);
        settings.save(sp, key);
    }
    
    private void load(ChannelSettings settings)
    {
        // The settings' own ChartPoint objects are taken, so this channel and that settings object
        // share them.
        m_PointA = settings.getPointA();
        m_PointB = settings.getPointB();
        m_PointC = settings.getPointC();
        m_Color = settings.getColor();
        m_LineWidth = settings.getLineWidth();
        m_LinePattern = settings.getLinePattern();
        // Clearing the cache makes getStroke rebuild the stroke with the new width, pattern and
        // colour.
        m_Stroke = null;
    }

    private ChartPoint m_PointA;
    private ChartPoint m_PointB;
    private ChartPoint m_PointC;
    private int m_Color;
    private int m_LineWidth;
    private LinePattern m_LinePattern;
    private Paint m_Stroke;
    private Channel.DragMode m_DragMode;
}
