/*
 * Maps between bar indices, chart times and screen x positions for a chart's time axis, and draws
 * the axis strip. MakeTimes copies and sorts the series times, which indexToTime and timeToIndex
 * then search, extrapolating past the last bar by m_Interval. Prepare must run before Paint. It
 * sizes the strip at the bottom of the canvas, fixes the first and last visible bars from the
 * scroll position plus indent, and records the tick positions and labels that Paint draws.
 */
package com.cybero.trader.charts;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat") public class Timeline
{
  /**
   * Grid step in bars, chosen by using the canvas zoom level as the array index.
   */
  int[] widths = {32,24,16,12,8,6,4,3,2,1,1};

  private Chart m_Chart;
  private int m_Interval = 1;
  private ArrayList<Integer> m_Times = new ArrayList<Integer>();
  private ArrayList<Integer> m_GridX = new ArrayList<Integer>();
  private ArrayList<Integer> m_Days = new ArrayList<Integer>();
  private ArrayList<Integer> m_Weeks = new ArrayList<Integer>();
  private ArrayList<Integer> m_Months = new ArrayList<Integer>();
  @SuppressLint("UseSparseArrays")
private HashMap<Integer, String> m_LabelX = new HashMap<Integer, String>();
  private int m_Height;
  private int m_Indent = 10;

  private Rect m_Bounds = new Rect();
  private SimpleDateFormat m_Format = new SimpleDateFormat();
  private int m_BarFirstVisible;

private int m_BarLastVisible;
  
  private int m_Position; 

  /**
   * The height is the strip's height in pixels, measured up from the canvas bottom in Prepare.
   */
  public Timeline(Chart chart, int height)
  {
    m_Chart = chart;
    m_Height = height;
  } 

    int getInterval() { return m_Interval; }
  void setInterval(int value)
  {
    m_Interval = value;
    if (m_Interval < 1)
      m_Interval = 1;
    
    // Times are in minutes, so an interval of a day or more labels ticks by date, and shorter
    // intervals label them by clock time.
    if (m_Interval >= (60*24))
      m_Format = new SimpleDateFormat("MMM d");
    else
      m_Format = new SimpleDateFormat("kk:mm");
        // Runs after either branch, so both formats render in the same fixed zone.
        m_Format.setTimeZone(TimeZone.getTimeZone("GMT+3"));
  }
  void clear()
  {
    m_Times.clear();
    setCount(0);
  }
  public void MakeTimes()
  {
    m_Times.clear();
    for(int time : m_Chart.getSeries().getTimes())
    	m_Times.add(time);
    // Sorting keeps the binary search in timeToIndex valid.
    Collections.sort(m_Times);
    setCount(m_Times.size());
  }
  public int getCount()
  {
    return m_Times.size();
  }
  private void setCount(int count)
  {
    if (m_Chart.getAutoscroll())
      m_Chart.setPositionDrawObject(count);
  }
  /**
   * Indices count back from the last visible bar, so index 0 maps to that bar; getIndexAt undoes
   * the same offset.
   */
  int mapXFromIndex(int index) { return m_Chart.getCanvas().MapX(getBarLastVisible() - index); } // keep it fast; no checks
  int mapXFromChartTime(int time) { return mapXFromIndex(timeToIndex(time)); }
  int getTimeAt(int x) { return indexToTime(getIndexAt(x)); }
  int getIndexAt(int x) { return getBarLastVisible() - m_Chart.getCanvas().getIndexAt(x); }

  int indexToTime(int index)
  {
    int timeid = 0;
    if (m_Times.size() > 0)
    {
      // Past the end, times step by the interval: with times 100, 105, 110 and interval 5, index 4
      // gives 110 + 5*2 = 120. Negative indices and an empty list give 0.
      if (index >= 0 && index < m_Times.size())
        timeid = m_Times.get(index);
      else if (index >= m_Times.size())
        timeid = m_Times.get(m_Times.size() - 1) + m_Interval * (index - (m_Times.size() - 1));
    }
    return timeid;
  }

  int timeToIndex(int time)
  {
    int index = -1;
    if (m_Times.size() > 0) 
    {
      index = Collections.binarySearch(m_Times,time);
      if (index < 0)
      {
        // not found: take the insertion point and step back to the preceding bar
        index = (~index);
        // Beyond the last time the index is extrapolated: with the last time 110 at index 2 and
        // interval 5, time 125 gives 2 + 15/5 = 5. Integer division floors to the earlier bar, and
        // setInterval keeps the divisor at least 1.
        if (index >= m_Times.size())
          index = (m_Times.size() - 1) + (time - m_Times.get(m_Times.size() - 1)) / m_Interval;
        else if (index > 0)
          index--;
        else
          index = -1;
      }
    }
    return index;
  }

  void Prepare(ChartCanvas canvas)
  {
    m_Bounds  = new Rect();
    m_Bounds.left = 0;
    m_Bounds.right = canvas.getWidth();
    m_Bounds.bottom = canvas.getHeight();
    m_Bounds.top = m_Bounds.bottom - m_Height;

    m_GridX.clear();
    m_LabelX.clear();
    m_Days.clear();
    m_Weeks.clear();
    m_Months.clear();

    // Example: position 20, indent 10 and 50 bars give last 30 and first -20, which clamps to bars
    // 0 to 50.
    m_BarLastVisible = getPosition() + m_Indent;
    m_BarFirstVisible = m_BarLastVisible - canvas.getBarCount();
    if (m_BarFirstVisible < 0)
    {
      m_BarFirstVisible = 0;
      m_BarLastVisible = canvas.getBarCount();
    }
    
    int gridStep = widths[canvas.getZoom()];

    // walk grid ticks from right to left, labelling every other one
    boolean odd = false;
    // Stops once the bar index drops below zero or x passes the viewport's left edge; pixels and
    // bars step together.
    for (int x = canvas.getViewport().right, i = getBarLastVisible(); i >= 0 && x >= canvas.getViewport().left; x -= canvas.getBarWidth() * gridStep, i -= gridStep)
    {
      m_GridX.add(x);

      // The first tick, at the right edge, gets a label, then every second tick after it.
      if (!odd)
        odd = true;
      else
        odd = false;
      if (odd)
      {
        int time = indexToTime(i);
        Date dt = timeToDate(time);
        String s = m_Format.format(dt);
        m_LabelX.put(x, s);
      }
    }
  }

    // chart time is minutes since 1900-01-01 00:00 GMT
    private Date timeToDate(int time)
    {
        TimeZone tz = TimeZone.getTimeZone("GMT");
        Calendar cal = new GregorianCalendar(tz);
        cal.set(1900, Calendar.JANUARY, 01, 0, 0, 0);  
        cal.add(Calendar.MINUTE, time);
            
        return cal.getTime();
    }

    void Paint(Canvas g)
    {
    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	paint.setColor(Color.BLACK);
        paint.setTextSize(17.0F);
    	
     g.drawRect(m_Bounds, paint);

     paint.setColor(Color.WHITE);
     paint.setTextAlign(Paint.Align.CENTER);
     float sizetext = paint.getTextSize();
     for (Map.Entry<Integer, String> kvp : m_LabelX.entrySet())
     {
    	// Each label gets a three-pixel tick down from the strip's top, with its text centred on
    	// the tick one text height below. Map order does not matter, since each entry carries its
    	// own x.
    	g.drawLine(kvp.getKey(), m_Bounds.top, kvp.getKey(), m_Bounds.top+3, paint);  	 
        String text = kvp.getValue();
        int last = text.length();
        g.drawText(text, 0, last, kvp.getKey(),m_Bounds.top+sizetext,paint);
    }
  }

    List<Integer> getTicks() { return m_GridX; }

  List<Integer> getDays() { return m_Days; }
  List<Integer> getWeeks() { return m_Weeks; }
  List<Integer> getMonths() { return m_Months; }

  List<Integer> getTimes() { return m_Times; }

    void setTop(int value) { m_Bounds.top = value; }

  Rect getBounds() { return m_Bounds; }

  int getBarFirstVisible() { return m_BarFirstVisible; }
    public void setBarFirstVisible(int value) { m_BarFirstVisible = value; }
 
  int getBarLastVisible() { return m_BarLastVisible; }
public void setBarLastVisible(int value)  { m_BarLastVisible = value; }
  
	public int getPosition() { return m_Position; }
	public void setPosition(int value) { m_Position = value; }

  int getIndent() { return m_Indent; }
  /**
   * Negative indents are clamped to zero.
   */
  void setIndent(int value) { m_Indent = value; if (m_Indent < 0) m_Indent = 0; }
}
