/*
 * Holds one horizontal band of the chart, maps values to pixel rows inside its viewport, and
 * paints that band's grid, levels, indicators, captions and axis labels. The owning Chart sets the
 * band through setBounds, which derives the viewport. Paint then rebuilds the value range from
 * every indicator before anything is mapped, so MapY and GetValueAt give meaningful rows only
 * after Paint has run for the current frame. Indicators are kept in insertion order, and the first
 * is the primary one: it receives chart objects, supplies the axis number format, and takes over
 * objects added while the zone had no indicator. Touches inside the viewport either select the
 * object under the finger or create a new one of the chart's current mouse-action type.
 */
package com.cybero.trader.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.cybero.trader.charts.indicators.Indicator;
import com.cybero.trader.charts.indicators.IndicatorValue;
import com.cybero.trader.charts.indicators.PriceIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** <summary>
 * Represents a vertical zone in the Chart component.
 * One or more Indicator objects are assigned to a particular Zone.
 * </summary>
 */


public class ChartZone
{
    /**
     * Owning chart; it supplies the canvas, timeline, right margin, selection, touch state and
     * real-bar text used throughout this class.
     */
    private Chart m_Chart;
    Timeline getTimeline()
    {
        return this.m_Chart.getTimeline();
    }

    /**
     * Relative height given at construction; this class only stores it and hands it back.
     */
    private double m_Relative;
    double getRelative()
    {
        return m_Relative;
    }
    void setRelative(double value)
    {
    	m_Relative=value;
    }

    /**
     * Lower end of the value axis. It is NaN after construction and at the start of every Paint,
     * and after a successful range search it includes the 5% margin.
     */
    private double m_Minimum;
    public double getMinimum()
    {
    	return m_Minimum;
    }

    /**
     * Upper end of the value axis, kept the same way as m_Minimum.
     */
    private double m_Maximum;
    public double getMaximim()
    {
    	return m_Maximum;
    }
    
    private int m_Index;
    int getIndex()
    {
        return m_Index;
    }
    Chart getChart()
    {
        return this.m_Chart;
    }

    /**
     * Ask and bid prices held as text. drawAsk and drawBid pass them to Double.parseDouble, which
     * throws on null or non-numeric text.
     */
    private String m_Ask;
    private String m_Bid;

    private String getAsk()
    {
        return this.m_Ask;
    }

    /**
     * The range starts as NaN, so nothing is treated as plottable until Paint computes it.
     * textHeight reserves the caption strip that setBounds leaves above the viewport.
     */
    ChartZone(Chart chart,int index,int textHeight,double relHeight)
    {
        this.m_Chart=chart;
        m_Index=index;
        this.m_Relative=relHeight;
        this.m_Minimum = Double.NaN;
        this.m_Maximum = Double.NaN;
        TextHeight = textHeight;
    }

    public Canvas getGraphics()
    {
        return this.m_Chart.getGraphics();
    }

    int getBarWidth()
    {
        return this.m_Chart.getCanvas().getBarWidth();
    }

    boolean getIsEmpty()
    {
        return this.m_Views.size() == 0;
    }

    /**
     * Span between the axis ends, set in Paint and forced to 1 when both ends are equal, so that
     * MapY and GetValueAt never divide by zero.
     */
    private double m_RangeY;

    public final int Hidden = -2;
    public final int Embedded = -1;

    public DecimalFormat getFormat() { return m_Format; }

    /**
     * Indicators in the order they were added; index 0 is the primary indicator.
     */
    private ArrayList<Indicator> m_Views=new ArrayList<Indicator>();
    /**
     * Chart objects added while the zone had no indicator; add hands them to the first indicator
     * once one arrives.
     */
    private ArrayList<ChartObject> m_PendingObjects=new ArrayList<ChartObject>();

    /**
     * Set during caption painting when the latest embedded caption went to the second row. The
     * real-bar text then moves to a third row, 40 pixels down. The value carries over between
     * frames.
     */
    private boolean m_FlagDraw;
    private Rect m_Bounds=new Rect();
    /**
     * Height of the caption strip; the viewport starts TextHeight + 1 pixels below the zone top.
     */
    private int TextHeight;
    Rect getBounds()
    {
    	return m_Bounds;
    }

    /**
     * Y positions of the horizontal grid lines. Paint refills it every frame with only the
     * viewport's top and bottom.
     */
    private ArrayList<Integer>m_GridY=new ArrayList<Integer>();

    /**
     * Plot area inside m_Bounds, without the caption strip, the chart's right margin and the
     * splitter.
     */
    private Rect m_Viewport=new Rect();
    /** <summary>
     * Gets the rectangular area of the viewport for this ChartZone.
     * </summary>
     */
    public Rect getViewport()
    {
        return this.m_Viewport;
    }

    /**
     * Number format for this zone; each Paint replaces it with the first indicator's format.
     */
    private DecimalFormat m_Format = new DecimalFormat("0.0000");

    /** <summary>
     * Adds a new Indicator to this ChartZone.
     * </summary>
     * <param name="view">the Indicator object to add to the view.</param>
     */
    public void add(Indicator view)
    {
        // Pending objects are flushed only when the first indicator arrives. Once any indicator
        // exists, addObject sends objects straight to index 0, so the pending list can only grow
        // while the zone is empty.
        m_Views.add(view);

        // move pending chart objects to the first indicator:
        ChartObject co=null;
        if (m_Views.size()==1)
        {
            if (m_PendingObjects.size()>0)
            {
                Indicator i= m_Views.get(0);
                for (ChartObject ii: m_PendingObjects)
                {
                    co = ii;
                    i.addObject(co);
                }
                m_PendingObjects.clear();
            }
        }
    }

    /** <summary>
     * Removes an Indicator from this ChartZone.
     * </summary>
     * <param name="view">the Indicator object to remove.</param>
     */
    public void remove(Indicator view)
    {
        // If the removed indicator was first, the next one becomes the primary target for later
        // addObject calls.
        m_Views.remove(view);
    }

    /**
     * Derives the viewport from the zone rectangle. For example, bounds 0,0-400,300 with
     * TextHeight 20, chart margin 60 and splitter 4 give a viewport of 0,21-340,295.
     */
    void setBounds(Rect bounds,int splitter)
    {
        // The passed Rect is stored by reference, so the height fix-up below writes into the
        // caller's object.
        m_Bounds=bounds;
        m_Viewport.left=m_Bounds.left;
        m_Viewport.top=m_Bounds.top + this.TextHeight + 1;
        m_Viewport.right = m_Bounds.right - this.m_Chart.getMargin();
        // Clamps the right edge so that a margin wider than the zone leaves a zero-width viewport
        // instead of a negative one.
        if (m_Viewport.right<m_Viewport.left)
            m_Viewport.right=m_Viewport.left;
        m_Viewport.bottom = m_Bounds.bottom - splitter - 1;
        // When the caption strip and splitter take up the whole height, the viewport is forced to
        // one pixel and the zone bottom moves by the shortfall. For example, top 21 and bottom 15
        // give height -6, so the zone bottom grows by 4 and the viewport spans 21 to 22.
        if (m_Viewport.height()<1)
        {
            m_Bounds.bottom -= m_Viewport.height() + 2;
            m_Viewport.bottom = m_Viewport.top + 1;
        }
    }

    /**
     * Builds the automatic grid levels for a price indicator. It starts with a middle level
     * rounded to one decimal fewer than the indicator shows. It then adds levels one step above
     * and below while they stay strictly inside the range. It relies on m_RangeY already being
     * set, which Paint does before calling it.
     */
    private void AddGridY(Indicator view,List<ChartLevel> levels)
    {
        double ptWeight = Math.pow(10f, -view.getDecimals());
        double scale = Math.pow(10f, view.getDecimals() - 1);

        double mid = (m_Minimum + this.m_Maximum) / 2f;
        double d = mid * scale;
        d = Math.round(d);
        d /= scale;
        int yMid = MapY(d);
        // Step is the value distance covered by 32 pixels, never less than five last-digit units,
        // rounded to a multiple of those five units. For example, with 4 decimals (scale 1000), a
        // raw step of 0.0123 becomes round(24.6) / 2000 = 0.0125.
        double step = Math.max(Math.abs((double) GetValueAt(yMid + 32) - d), 5 * ptWeight);
        step = Math.round(step * 2.0 * scale);
        step /= (2.0F * scale);

        double upper = d;
        ChartLevel nlevel = new ChartLevel();
        nlevel.value = d;
        nlevel.color = Color.GRAY;
        nlevel.text = view.getFormat().format(nlevel.value);
        levels.add(nlevel);

        // Caps the grid at 20 levels on each side of the middle one.
        for (int i = 0; i < 20; i++)
        {
            // stop once neither an upper nor a lower level fits
            int remaining = 2;
            upper += step;
            if (upper < m_Maximum)
            {
                nlevel = new ChartLevel();
                nlevel.color = Color.GRAY;
                nlevel.value = upper;
                if (upper + step * 0.6 < m_Maximum)
                    nlevel.text = view.getFormat().format(nlevel.value);
                else
                    nlevel.text = view.getFormat().format(nlevel.value);
                levels.add(nlevel);
                remaining--;
            }

            d -= step;
            if (d > m_Minimum)
            {
                nlevel = new ChartLevel();
                nlevel.color = Color.GRAY;
                nlevel.value = d;
                if (d - step * 0.6 > m_Minimum)
                    nlevel.text = view.getFormat().format(nlevel.value);
                else
                    nlevel.text = view.getFormat().format(nlevel.value);
                levels.add(nlevel);
                remaining--;
            }

            if (remaining >= 2)
                break;
        }
    }

    /** <summary>
     * Paints this zone, as well as all children.
     * </summary>
     */
    void Paint(Timeline timeline)
    {
        // Placeholder labels for the axis ends. They stay only when no indicator produced a range;
        // otherwise they are replaced by the formatted limits.
        String minimum = "min";
        String maximum = "max";
        Canvas graphics = getGraphics();

        List<ChartLevel> levels = new ArrayList<ChartLevel>();
        List<ChartLevel> extras = new ArrayList<ChartLevel>();
        // The range and grid are rebuilt from scratch on every paint, so a zone with no indicators
        // keeps NaN limits and skips the whole plotting block.
        m_GridY.clear();
        this.m_Minimum = Double.NaN;
        this.m_Maximum = Double.NaN;

        //find min and max:
        for (Indicator view: this.m_Views) {
            // CheckRange may widen the running range, then the indicator's own minimum and maximum
            // are folded in. A NaN running value means no indicator has contributed yet.
            ChartRange v = new ChartRange();
            v.Minimum=m_Minimum;
            v.Maximum=m_Maximum;
            view.CheckRange(v);
            m_Minimum=v.Minimum;
            m_Maximum=v.Maximum;

            if (Double.isNaN(m_Minimum) || view.getMinimum() < m_Minimum)
                m_Minimum = view.getMinimum();

            if (Double.isNaN(m_Maximum) || view.getMaximum() > m_Maximum)
                m_Maximum = view.getMaximum();
        }

        //basic margin: 5% of the range:
        double margin = 0.05 * (m_Maximum - m_Minimum);
        // A NaN margin means no indicator gave a range. For example, 10..20 becomes 9.5..20.5. For
        // 0.2..10, the low end would become -0.29, which changes sign, so it is pinned at 0. A
        // limit of exactly 0 also stays 0.
        if (!Double.isNaN(margin))
        {
            double nmin = this.m_Minimum - margin;
            double nmax = this.m_Maximum + margin;

            // if the margin makes the min or max cross zero, limit it to zero:
            if (Math.signum(m_Minimum) != Math.signum(nmin))
                m_Minimum = 0;
            else m_Minimum = nmin;

            if (Math.signum(m_Maximum) != Math.signum(nmax))
                m_Maximum = 0;
            else m_Maximum = nmax;
        }

        // One pen is shared by the grid, levels, ticks and axis text, so its color and path effect
        // are set again before each use.
        Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
        pen.setColor(Color.GRAY);
    	pen.setTextSize(17.f);

        
        // Dashed pattern of 5 pixels on and 5 off, used only for the vertical time lines and
        // cleared right after them.
        DashPathEffect dpe = new DashPathEffect(new float[] {5, 5}, 0);
        pen.setPathEffect(dpe);
        
        // paints vertical lines
        for (int x:this.m_Chart.getTimeline().getTicks())
        {
            // One dashed line per timeline tick, spanning the viewport's height.
            graphics.drawLine(x, this.m_Viewport.top, x,this.m_Viewport.bottom, pen);
            
        }

        pen.setPathEffect(null);

        // paints horizontal lines
        this.m_GridY.add(this.m_Viewport.top);
        // Only the viewport edges go into m_GridY; the short ticks outside the right edge are
        // drawn from this same list later on.
        this.m_GridY.add(this.m_Viewport.bottom);
        pen.setColor(Color.GRAY);

        for (int y:m_GridY)
        {
        	graphics.drawLine(this.m_Viewport.left, y, this.m_Viewport.right, y, pen);  
        }
        
        // Paint chart items
        if (!Double.isNaN(m_Minimum) && !Double.isNaN(m_Maximum))
        {
            // Makes sure the minimum is below the maximum before the range is used for mapping.
            if (m_Minimum > m_Maximum)
            {
                double t = m_Minimum;
                m_Minimum = m_Maximum;
                m_Maximum = t;
            }

            Rect clip = new Rect();
            clip.set(this.m_Viewport);
            // Plot drawing is clipped to the viewport with REPLACE. The clip is set back to the
            // full canvas after this block so that captions and axis labels can draw outside it.
            graphics.clipRect(clip, Region.Op.REPLACE);

            m_RangeY = m_Maximum - m_Minimum;
            if (m_RangeY == 0) m_RangeY = 1;

            // r is the viewport rectangle itself, with its bottom raised by one pixel before the
            // level visibility tests below.
            Rect r = this.m_Viewport;
            r.bottom++;

            boolean firstView = true;
    
            for (Indicator view: this.m_Views)
            {
                // The first indicator sets the zone format returned by getFormat.
                if (firstView)
                {
                    firstView = false;
                    this.m_Format = view.getFormat();
                }

                // Exact class match, so subclasses of PriceIndicator get neither the automatic
                // grid nor the series levels.
                if (view.getClass() == PriceIndicator.class)
                {
                    AddGridY(view, levels);
                    // Series levels go into extras. These are drawn after the indicators so they
                    // sit on top, and they get boxed labels.
                    extras.addAll(view.getSeries().getLevels());
                }

                //horizontal levels:
                for (ChartLevel v: view.getLevels())
                {
                    // todo: mark current price
                    v.text = view.getFormat().format(v.value);
                    // Each indicator level gets its label text rebuilt from its value on every
                    // paint.
                    levels.add(v);
                }
            }

            // paint horizontal levels
            for (ChartLevel vp: levels)
            {
                // A level is drawn only when its mapped row lies inside the viewport; MapY puts
                // larger values at smaller y.
                int y = MapY(vp.value);
                if (y <= r.bottom && y >= r.top)
                {
                	pen.setColor(vp.color);
                    graphics.drawLine(this.m_Viewport.left, y, this.m_Viewport.right, y, pen);
                    
                    if (vp.getComment()!=null)
                    {
                    	
                    }
                   }
            }

            // this just paints the chart view
            for (Indicator view: this.m_Views)
            {
                // Indicators draw after the grid and levels and before the extras, all within the
                // viewport clip.
                view.Paint(this);
            }

            //plot extra levels:
            for (ChartLevel clss: extras)
            {
                int y = MapY(clss.value);
                if (y <= r.bottom && y >= r.top)
                {
                	pen.setColor(clss.color);
                    graphics.drawLine(this.m_Viewport.left,y,this.m_Viewport.right,y,pen);
                }
            }
            
            // When getStateFix is 1, a yellow vertical line is drawn at the touch x, unless x is
            // 0. When it is 2, a white horizontal line is drawn at the touch y.
            if (this.m_Chart.getStateFix() == 1)
            {
            	float x = this.m_Chart.getXTouch();
            	if (x != 0)
            	{
                	pen.setColor(Color.YELLOW);
                	graphics.drawLine(x, this.m_Viewport.top, x, this.m_Viewport.bottom, pen);
            	}
            }
            if (this.m_Chart.getStateFix() == 2)
            {
            	pen.setColor(Color.WHITE);
            	graphics.drawLine(this.m_Viewport.left, this.m_Chart.getYTouch(), this.m_Viewport.right, this.m_Chart.getYTouch(), pen);
            }

            // This block runs only with a finite range, which needs at least one indicator, so
            // index 0 exists here.
            DecimalFormat fmt = m_Views.get(0).getFormat();

            minimum = fmt.format(m_Minimum);
            maximum = fmt.format(m_Maximum);
        }

        // Resets the clip to the whole canvas so that text above the viewport and in the right
        // margin is visible.
        Rect rc = new Rect();
        rc.right = graphics.getWidth();
        rc.bottom = graphics.getHeight();
        graphics.clipRect(rc, Region.Op.REPLACE);
        // The outline spans the caption strip and the viewport, from the zone top to one pixel
        // below the viewport bottom.
        Rect ra = new Rect();
        ra.set(this.m_Viewport);
        ra.top = m_Bounds.top;
        ra.bottom = m_Viewport.bottom + 1;

        pen.setColor(Color.WHITE);
        pen.setStyle(Paint.Style.STROKE);
        
        graphics.drawRect(ra, pen);

        // indicator captions on top
        float captionX = ra.left;
        float captionXIndi = ra.left;
        Paint topstring = new Paint(Paint.ANTI_ALIAS_FLAG);

        Typeface tf = Typeface.DEFAULT;
        topstring.setTypeface(tf);
    	topstring.setTextSize (17.f);

    	// get length in pixels of a dash
        Rect space = new Rect ();
        // The width of a dash is used as the gap between consecutive captions.
        topstring.getTextBounds("-", 0, 1, space);
        Rect rt  = new Rect ();

        //return size of text in pixel
       float textsize = topstring.getTextSize ();

   	  	// Counts embedded captions drawn on the first row. The first five go there; later ones go
   	  	// to a second row 20 pixels lower.
   	  	int indNumber = 0;

   	 	for (Indicator view: this.m_Views)
        {
    		float captionXIndCurrent = 0.0f;
        	for (int x=0; x < view.getCaptions().size(); x++)
        	{ 
        		String s = view.getCaptions().get(x).getText();
				// Captions with null text are skipped and do not advance any position.
				if(s!=null){
					rt  = new Rect ();
					topstring.getTextBounds(s, 0, s.length(), rt);
					int color = view.getCaptions().get(x).getColor();
					topstring.setColor(color);

					// Embedded captions flow left to right, and each advances its row's x by its
					// width plus a dash.
					if (view.getEmbedded())
					{
						if (indNumber < 5)
						{
							graphics.drawText(s, captionX + 2, ra.top + textsize, topstring);
							captionX = (captionX + (rt.width() + space.width()));
							indNumber++;
							this.m_FlagDraw = false;
						}
						else
						{
							graphics.drawText(s, captionXIndi + 2, ra.top + 20 + textsize, topstring);
							captionXIndi = (captionXIndi + (rt.width() + space.width()));
							this.m_FlagDraw = true;
						}
					}
					else if(!view.getEmbedded())
					{
						// For a non-embedded indicator, the first caption is drawn at the shared
						// x. Later captions are placed after it, offset by its measured width plus
						// 6. Only those later captions advance captionX.
						if (x == 0)
						{
							graphics.drawText(s, captionX + 2, ra.top + textsize, topstring);
							captionXIndCurrent = topstring.measureText(s);
						}
						else
						{
							graphics.drawText(s, captionX + 2 + 6 + captionXIndCurrent, ra.top + textsize, topstring);
							captionX = (captionX + (rt.width() + space.width()));
						}					
					}					
				}
			}
        }

   	 		// Real-bar text is drawn only when the chart supplies it. It shares the second row
   	 		// with overflowed captions, or moves to the third row when m_FlagDraw is set.
   	 		if (this.m_Chart.getRealBar() != null)
   	 	{
   	 		float locX = ra.left;
    		float locXNoEmb = ra.left;
    
    		for (Indicator view: this.m_Views)
   	 		{
   	 			// Non-embedded indicators print their position-bar values in their own colors on
   	 			// the second row, and each value advances locX by its width plus a dash.
   	 			if (!view.getEmbedded())
   	 			{
   	 				if (view.getPositionBar() != null)
	           	 	{
   	   	 				for (IndicatorValue indbt : view.getPositionBar())  
   	       	 			{
           	 				rt = new Rect ();        	 				
           	 				String str = indbt.getValue();				 				
 							if(str!=null)
 							{ 								
 								topstring.getTextBounds(str, 0, str.length(), rt);
                  			    topstring.setColor(indbt.getColor());
 								graphics.drawText(str, locX + 2, ra.top + 20 + textsize, topstring);				 								
 								locX = (locX + (rt.width() + space.width()));
 							}
 						}	   	 		          				
   	 				}	   	 				
   	 			}
   	 			
   	 			// Without caption overflow, the chart's real-bar strings are drawn in white for
   	 			// each embedded indicator in turn, continuing along locXNoEmb.
   	 			if (view.getEmbedded() && !this.m_FlagDraw)
	   	 		{
   	 				for (String str : this.m_Chart.getRealBar())  
   	 				{
   	 					if(str!=null)
   	 					{	
	 						rt = new Rect ();        	 												
	 							
	 						topstring.getTextBounds(str, 0, str.length(), rt);
	                  	    topstring.setColor(Color.WHITE);
	   	 					graphics.drawText(str, locXNoEmb + 2, ra.top + 20 + textsize, topstring);				 							
	  	 					locXNoEmb = (locXNoEmb + (rt.width() + space.width()));
   	 					}
	 				}		 					
	 			}
	   	 		if (view.getEmbedded() && this.m_FlagDraw)
   	 			{
	   	 			for (String str : this.m_Chart.getRealBar())  
   	 				{
   	 					if(str!=null)
   	 					{	
	 						rt = new Rect ();        	 												
	 							
	 						topstring.getTextBounds(str, 0, str.length(), rt);
	                  	    topstring.setColor(Color.WHITE);
	   	 					graphics.drawText(str, locXNoEmb + 2, ra.top + 40 + textsize, topstring);				 							
	  	 					locXNoEmb = (locXNoEmb + (rt.width() + space.width()));
   	 					}
   	 				}	
	   	 			// With overflow, the strings are drawn once on the third row and the loop
	   	 			// ends.
	   	 			break;
   	 			}
   	 		}   	 		
   	 	}
   	 	
        // end captions

        // axis values
        pen.setColor(Color.WHITE);
        // Short 3-pixel ticks just outside the right edge mark each grid row.
        for (int y:m_GridY)
        {
        	graphics.drawLine(this.m_Viewport.right, y, this.m_Viewport.right + 3, y, pen);
        }

        // min at bottom, max at top
        pen.setTextAlign(Paint.Align.LEFT);
        // Text is placed by its baseline, so the max label on the top edge extends up into the
        // caption strip, and the min label sits on the bottom edge.
        graphics.drawText(minimum, 0, minimum.length(), m_Viewport.right + 4, m_Viewport.bottom, pen);
        graphics.drawText(maximum, 0, maximum.length(), m_Viewport.right + 4, m_Viewport.top, pen);

        //main levels:
        for (ChartLevel vp: levels)
        {
            // Each level inside the viewport gets a white tick and its text in the right margin.
            int y = MapY(vp.value);
            if (y <= this.m_Viewport.bottom && y >= this.m_Viewport.top)
            {
            	pen.setColor(Color.WHITE);
                graphics.drawLine(this.m_Viewport.right, y, this.m_Viewport.right + 3, y,pen);
                if (vp.text != null)
                	graphics.drawText(vp.text, 0, vp.text.length(), m_Viewport.right + 4, y, pen);
                }
        }
        
        for (ChartLevel clss: extras)
        {
            int y = MapY(clss.value);
            if (y <= m_Viewport.bottom && y >= m_Viewport.top)
            {
            	pen.setColor(clss.color);
                graphics.drawLine(m_Viewport.right,y,m_Viewport.right+3,y,pen);
                if (clss.text != null)
                {
                	// Position levels get a black box with a border in the level color just inside
                	// the plot's left edge, with the text drawn there. Other extras get the same
                	// kind of box in the right margin. getAlignment shifts box and text
                	// vertically. The text uses pen, which still holds the level color set above.
                	if (clss.getIsPosition())
                	{
                		Rect rectfill = new Rect ();
                		
                		rectfill.left = (m_Viewport.left + 3);
                		int offset = 20;
                		int WidthOnLeft = (m_Viewport.left + 4) + 61;
                		rectfill.right = (WidthOnLeft);
                		rectfill.bottom = (y - offset + clss.getAlignment());
                		rectfill.top = (y + 6 + clss.getAlignment());
                		Paint pfill = new Paint ();
                		pfill.setColor(Color.BLACK);
                		pfill.setStyle(Paint.Style.FILL);
                		graphics.drawRect(rectfill, pfill);

                		Rect rectsroke = new Rect ();
                		rectsroke.left = (m_Viewport.left + 2);
                		offset = 18;
                		WidthOnLeft = (m_Viewport.left + 4) + 62;
                		rectsroke.right = (WidthOnLeft);
                		rectsroke.bottom = (y - offset + clss.getAlignment());
                		rectsroke.top = (y + 4 + clss.getAlignment());
                		Paint psroke = new Paint ();
                		psroke.setColor(clss.color);
                		psroke.setStyle(Paint.Style.STROKE);
                		graphics.drawRect(rectsroke, psroke);
                		
                		graphics.drawText(clss.text, 0, (int)clss.text.length(), m_Viewport.left + 4,y + clss.getAlignment(),pen);                		
                	}
                	else
                	{
                		Rect rectfill = new Rect ();
                		
                		rectfill.left = (m_Viewport.right + 3);
                		int offset = 20;
                		int WidthOnRight = (m_Viewport.right + 4) + 58;
                		rectfill.right = (WidthOnRight);
                		rectfill.bottom = (y - offset + 2 + clss.getAlignment());
                		rectfill.top = (y + 4 + clss.getAlignment());
                		Paint pfill = new Paint ();
                		pfill.setColor(Color.BLACK);
                		pfill.setStyle(Paint.Style.FILL);
                		graphics.drawRect(rectfill, pfill);

                		Rect rectsroke = new Rect ();
                		rectsroke.left = (m_Viewport.right + 2);
                		offset = 18;
                		WidthOnRight = (m_Viewport.right + 4) + 59;
                		rectsroke.right = (WidthOnRight);
                		rectsroke.bottom = (y - offset + clss.getAlignment());
                		rectsroke.top = (y + 4 + clss.getAlignment());
                		Paint psroke = new Paint ();
                		psroke.setColor(clss.color);
                		psroke.setStyle(Paint.Style.STROKE);
                		graphics.drawRect(rectsroke, psroke);

                		graphics.drawText(clss.text, 0, (int)clss.text.length(), m_Viewport.right + 4,y + clss.getAlignment(),pen);
                	}
                }                    
            }
        }
    
        // end Paint main chart
    }

    /**
     * Draws the ask tick and label in the right margin, in red, when m_Ask is set and its row
     * falls inside rect. Drawing goes to the zone's own canvas.
     */
    void DrawLine(Rect rect, Canvas canvas)
    {
    	if (this.getAsk() != null)
    	{
    		Canvas graphics = this.getGraphics();

    		double res = Double.parseDouble(this.getAsk());

    		int y = MapY(res);

    		Paint paintAskText = new Paint();
    		if (y <= rect.bottom && y >= rect.top)
    		{
    			paintAskText.setColor(Color.RED);
    			graphics.drawLine(this.m_Viewport.right, y, this.m_Viewport.right + 3, y, paintAskText);
    			if (this.m_Chart.getAsk() != null)
    				graphics.drawText(this.getAsk(), 0, this.getAsk().length(), this.m_Viewport.right + 4,y, paintAskText);            
    		}
    	}
    }
    
    /**
     * Draws the ask price as a red tick and label in the right margin, and a full-width yellow
     * line across the plot, each only when the mapped row lies inside the viewport. m_Ask is
     * parsed first, so it must hold numeric text when this is called.
     */
    void drawAsk (Rect rect)
    {
    	Canvas graphics = this.getGraphics();
    	
    	Rect r = this.m_Viewport;
        r.bottom++;

    	int y = MapY(Double.parseDouble(this.m_Ask));
        
        if (y <= this.m_Viewport.bottom && y >= this.m_Viewport.top)
        {
            Paint paintAskText = new Paint();
            paintAskText.setColor(Color.RED);
            graphics.drawLine(this.m_Viewport.right, y, this.m_Viewport.right + 3, y, paintAskText);
   			if (this.m_Ask != null)
   				graphics.drawText(this.m_Ask, 0, this.m_Ask.length(), this.m_Viewport.right + 4,y, paintAskText);            
        }

        if (y <= r.bottom && y >= r.top)
        {
            Paint paintAskLine = new Paint();
            paintAskLine.setColor(Color.YELLOW);
            graphics.drawLine(this.m_Viewport.left, y, this.m_Viewport.right, y, paintAskLine);
        }
    }

    /**
     * Works the same way as drawAsk, but for m_Bid and on the canvas passed in.
     */
    void drawBid (Canvas graphics, Rect rect)
    {
    	Rect r = this.m_Viewport;
        r.bottom++;

        int y = MapY(Double.parseDouble(this.m_Bid));
        
        if (y <= this.m_Viewport.bottom && y >= this.m_Viewport.top)
        {
            Paint paintBidText = new Paint();
            paintBidText.setColor(Color.RED);
            graphics.drawLine(this.m_Viewport.right, y, this.m_Viewport.right + 3, y, paintBidText);
   			if (this.m_Bid != null)
   				graphics.drawText(this.m_Bid, 0, this.m_Bid.length(), this.m_Viewport.right + 4,y, paintBidText);            
        }

        if (y <= r.bottom && y >= r.top)
        {
            Paint paintBidLine = new Paint();
            paintBidLine.setColor(Color.YELLOW);
            graphics.drawLine(this.m_Viewport.left, y, this.m_Viewport.right, y, paintBidLine);
        }
    }

    /** <summary>
     * Calculates the X position of a timeline index.
     * </summary>
     * <param name="index">the index in the timeline.</param>
     */
    int MapIndexToX(int index)
    {
        return this.getTimeline().mapXFromIndex(index);
    }

    int MapChartTimeToX(int time)
    {
        return this.getTimeline().mapXFromChartTime(time);
    }

    /** <summary>
     * Calculates the Y position of a value.
     * </summary>
     * <param name="value">the value to be converted to a Y position.</param>
     */
    int MapY(double value)
    {
        // Linear map that puts the maximum on the viewport top and the minimum on its bottom. For
        // example, a range of 100..200 in a 300-pixel viewport puts 150 at top + 150. The int cast
        // truncates toward zero.
        int result =(int) ((this.m_Viewport.height() * (m_Maximum - value)) / m_RangeY);
        return result + this.m_Viewport.top;
    }

    double GetValueAt(int y)
    {
        // Inverse of MapY. With the same range, y = top + 30 gives 200 - 100 * 30 / 300 = 190.
        return m_Maximum - (m_RangeY * (y - this.m_Viewport.top)) / this.m_Viewport.height();
    }

    /**
     * Returns the first object whose hit test accepts the point, searching indicators in order and
     * each indicator's objects in order. Returns null when none matches.
     */
    private ChartObject getObjectAt(Point p)
    {
        ChartObject result=null;

        for (Indicator view: this.m_Views) {
            for (ChartObject obj: view.getObjects())
            {
                if (obj.onHitTest(p))
                {
                    result = obj;
                    break;
                }
            }

            if (result != null) break;
        }

        return result;
    }

    /** <summary>
     * Removes a chart object from the ChartZone.
     * </summary>
     * <param name="value">the ChartObject to be removed.</param>
     */
    public void removeObject(ChartObject value)
    {
        // Each indicator is asked to remove the object, and the chart selection is cleared if it
        // pointed at it.
        for (Indicator i: m_Views)
            i.removeObject(value);

        ChartObject selected = this.getChart().getSelected();

        if (selected == value)
            this.getChart().setSelected(null);
    }

	/**
	 * Returns the live list, so callers see later additions and removals.
	 */
	Collection<Indicator> getIndicators()
    {
        return m_Views;
    }

    /** <summary>
     * Adds a chart object to the ChartZone.
     * </summary>
     * <param name="co">The ChartObject object to add.</param>
     */
    void addObject(ChartObject co)
    {
        // With no indicator yet, the object waits in m_PendingObjects until add supplies the first
        // one.
        if (m_Views.size()>0)
            m_Views.get(0).addObject(co);
        else
            m_PendingObjects.add(co);
    }

   /**
    * Returns null when the zone has no indicators.
    */
   Indicator getPrimaryIndicator()
    {
        Indicator view = null;
        if (this.m_Views.size()>0)
            view = this.m_Views.get(0);
        return view;
    }

    /** <summary>
     * MouseMove event handler.
     * </summary>
     * <param name="e">MotionEvent object describing the event.</param>
     */
    void OnMouseMove(MotionEvent e)
    {
    }

    /** <summary>
     * MouseDown event handler.
     * </summary>
     * <param name="e">MotionEvent object describing the event.</param>
     */
    void OnMouseDown(MotionEvent e)
    {
        // Touches below the zone are ignored. The viewport test that follows also excludes the
        // caption strip and the right margin.
        if (e.getY() > (this.m_Bounds.top + this.m_Bounds.height()))
            return;

        if (!this.m_Viewport.contains((int)e.getX(), (int)e.getY()))
            return;

        android.graphics.Point p=new android.graphics.Point ();
        p.set((int) e.getX(), (int) e.getY());

        // An existing object under the point takes precedence: it becomes interactive and selected
        // and receives the down event.
        ChartObject co = this.getObjectAt (p);

        if (co != null)
        {
            this.m_Chart.setInteractive(co);
            co.onMouseDown(e);

            this.m_Chart.setSelected(co);
            this.m_Chart.needRepaint();
        }
        else
        {
            this.m_Chart.setSelected(null);

            // new object, create one:
            ChartObjectType objectType = this.m_Chart.getMouseAction();
            // Otherwise a new object of the chart's current mouse-action type is requested. When
            // the factory returns null nothing is placed, but the mouse action is still completed.
            co = ChartObjectFactory.createObject(objectType);
            if (co != null)
            {
                // Placement needs at least one indicator, and only then is an object ID taken from
                // the chart.
                int viewCount = this.m_Views.size();
                if (viewCount > 0)
                {
                    int objectID = this.m_Chart.getNextObjectID();
                    co.setObjectID (objectID);
                    this.m_Chart.setInteractive(co);
                    this.m_Chart.setSelected(co);

                    // The object is added before onPlace, so it already belongs to the primary
                    // indicator when it positions itself at the touch point.
                    this.addObject (co);

                    Point po=new Point ();
                    po.set((int) e.getX(), (int) e.getY());
                    co.onPlace(po);
                }
            }

            // Runs for every new-object attempt, placed or not, and a repaint is requested in both
            // branches.
            this.m_Chart.mouseActionComplete();
            this.m_Chart.needRepaint();
        }
    }
}
