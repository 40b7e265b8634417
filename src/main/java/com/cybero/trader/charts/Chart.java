/*
 * Draws a trading chart as an Android view: a price series in the first of four stacked zones,
 * indicators in the other zones, and a timeline along the bottom. Everything is drawn first onto
 * an offscreen ChartCanvas and then copied to the screen. Bars arrive through Update, which feeds
 * ChartSeries and rebuilds the timeline's times. reset writes the current bars to a cache file
 * named by symbol and interval, then reloads the cache for the new pair. Touch handling rereads a
 * stored mode from shared preferences on each move to pick between scrolling, a bar readout, and a
 * price line. Drawing objects are saved to shared preferences under numbered keys, at most ten per
 * chart.
 */
package com.cybero.trader.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.cybero.trader.charts.indicators.Indicator;
import com.cybero.trader.charts.indicators.ParamsReader;
import com.cybero.trader.charts.indicators.ParamsWriter;
import com.cybero.trader.charts.interactive.InteractiveObject;
import com.cybero.trader.ui.OrderChartActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class Chart extends View {
	/**
	 * Mutable 2D point used for finger positions. avgVector returns the midpoint, so (0,0) and
	 * (4,2) give (2,1).
	 */
	public class Vector2d {
		public float x = 0; 
		public float y = 0; 
	
		public void set(float newX, float newY) {
			x = newX;  
			y = newY;
		}
		
		public Vector2d avgVector(Vector2d remote) {	
			Vector2d mid = new Vector2d();
			mid.set((remote.x + x) / 2, (remote.y + y) / 2);
			return mid;
		}

		public float length() {	
			return (float)Math.sqrt(x * x + y * y);
		}

		/**
		 * Euclidean distance between the two points, so (0,0) to (3,4) gives 5.
		 */
		public float distance(Vector2d remote) {
			float deltaX = remote.x - x;
			float deltaY = remote.y - y;
			return (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		}
	}

	/**
	 * Current drawing or mouse action. Setting it through setMouseAction fires
	 * chartActionCompleted on every listener.
	 */
	public ChartObjectType m_MouseAction = ChartObjectType.None;
	/**
	 * When true, the next touch-down inside a visible zone goes to that zone's OnMouseDown, and
	 * the flag is then cleared.
	 */
	public boolean m_FlagDrawObject = false;
    public int m_PositionDrawObject;
	public static int BackColorDark = Color.argb(100, 152, 186, 230);
	public static int BackColorLight = Color.argb(100, 227, 239, 255);
	public static int DayWeekColor = Color.GREEN;
	public static int MonthColor = Color.MAGENTA;
	public long gestureStartTime;
	public long finishtouch;
	/**
	 * Index of the bar under the finger, set in bar-readout mode (stored mode 1).
	 */
	protected int m_PositionBar;
	/**
	 * Touch mode, reloaded from the preference key "m_StateFix" in repaint, getRealBar and every
	 * move event. 0 scrolls, 1 shows the OHLC values of the bar under the finger, and 2 tracks the
	 * price at the finger.
	 */
	protected int m_StateFix;
	int initialVelocity;

	static final short NONE= 0;			// Finger(s) off screen.
	static final short DRAG= 1;			// One finger down, dragging.
	static final short ZOOM= 2;			// Two+ fingers down, zooming.
	static final short TAP = 3;			// Short one finger down, up.
	static final short DOUBLE_TAP = 4;	// Two very quick single fingers down.
	static final short POST_GESTURE = 5;	// Finger(s) off screen after one of the
										// 2+ finger gestures.

	static final float MIN_DRAG_DISTANCE		= 5f;	// Minimum distance for a drag.
	static final float MIN_PINCH_DISTANCE	= 30f;		// Minimum start distance for a pinch.
	static final float DOUBLE_TAP_MAX_DISTANCE = 30f;	// Max distance along both axis between two fingers.
	static final long LONG_PRESS_THRESHOLD_MS = 2000;	// Long press threshold
	static final long MAX_DOUBLE_TAP_MS = 1000;		// Max. double tap threshold
	/**
	 * Last touch coordinates, recorded only in modes 1 and 2. The Y value is converted to a price
	 * by notifyActionListeners.
	 */
	public float getXTouch;
	public float getYTouch;
	/**
	 * Highest object ID handed out or loaded. getNextObjectID pre-increments it, so after
	 * removeChartObjects the first new ID is 1.
	 */
	private int m_MaxObjectID;
	/**
	 * Caps the numbered preference slots object0 through object9 that loadObjects reads and
	 * saveObjects writes.
	 */
	private final int MAX_OBJECTS_PER_CHART = 10;

	public Vector2d	pinchStartDistance	= new Vector2d();
	public Vector2d	fingerStartPoint	= new Vector2d();
	public Vector2d	pinchEndDistance	= new Vector2d();

	public Vector2d finger1 = new Vector2d();
	public Vector2d finger2 = new Vector2d();
	public Vector2d pinchMidPoint;

	public float Xobj = 0; 
	public float Yobj = 0;
	public int deltaX = 0;
	public int countBAr = 0;
	int dx = 0;
	int dy = 0;
	int oldX = -1;
	int oldY = -1;
	int endX = -1;
	int endY = -1;
	short mode = NONE;
	public int tempcount = 0;

	static final int ZonesCount = 4;
	/**
	 * Width in pixels of an axis margin. getLMargin and getRMargin return it only for enabled
	 * axes, and by default only the right axis is on.
	 */
	private int m_Margin = 64;
	private int m_FlagMode;
	private ChartCanvas m_Canvas;
	private ChartSeries m_Series;
	private Timeline m_Timeline;
	private boolean m_FlagAction = true;
	private List<OnChartActionListener> ChartActionListeners = new LinkedList<OnChartActionListener>();
	private boolean m_LAxis = false;
	private boolean m_RAxis = true;
	private ArrayList<Indicator> m_Indicators = new ArrayList<Indicator>();
	public InteractiveObject m_InteractiveObject;
	private boolean m_Delimiters;
	/**
	 * Rebuilt on each repaint from the non-empty zones, in array order. Layout, hit testing and
	 * zone resizing all depend on it.
	 */
	private ArrayList<ChartZone> m_Visible = new ArrayList<ChartZone>();
	private Context m_Context;
	private boolean m_Autoscroll = true;
	private DecimalFormat m_Format;
	private int m_Decimals;
	private String m_PriceStr;
	private boolean m_FixChart;
	private double m_Price;
	private ChartZone[] m_AllZones;
	private BarData bardata;
	private String m_DisplayName;
	private String m_Symbol;
	private String m_Ask;
	private String m_Bid;
	private String m_Position;
	/**
	 * Readout strings such as " O: 1.23", filled in mode 1. A value that is exactly zero is left
	 * out.
	 */
	public ArrayList<String> m_RealBar;
	Scroller mScroller = new Scroller(getContext());

	/**
	 * Creates the timeline and four zones. Only the first zone starts with relative height 1; the
	 * rest start at 0, which vLayout later raises to 0.5. The series is bound to zone 0. The
	 * formatter is fixed to the given decimal count, so with 2 decimals 1.23456 prints as "1.23".
	 */
	public Chart(Context context, String symbol, String displayName, int decimals, int interval, ChartObjectType type) {
		super(context);
		
		m_MouseAction = type;
		m_Context = context;
		m_Canvas = new ChartCanvas();
		int textHeight = 20;
		m_Timeline = new Timeline(this, textHeight);
		
		m_AllZones = new ChartZone[ZonesCount];
		double h = 1;
		for (int i = 0; i < ZonesCount; i++) {
			m_AllZones[i] = new ChartZone(this, i, textHeight, h);
			h = 0;
		}

		m_Timeline.setInterval(1);
		
		m_Series = new ChartSeries(this);
		m_Series.setSymbol(symbol, displayName);
		m_Series.setDecimals(decimals);
		m_Series.setZone(m_AllZones[0]);
		m_Timeline.setInterval(interval);
		
		m_Symbol = symbol;
		m_DisplayName = displayName;
		m_Decimals = decimals;
		DecimalFormat fmt = new DecimalFormat("0.00000"); 
		fmt.setMinimumFractionDigits(m_Decimals);
		fmt.setMaximumFractionDigits(m_Decimals);
		m_Format = fmt;
	}
	
	public void addActionListener(OnChartActionListener listener) {
		ChartActionListeners.add(listener);
	}

	public boolean getFlagAction() {
		return m_FlagAction;
	}
	
	public void setFlagAction(boolean value) {
		m_FlagAction = value;
	}
	
	public int getPositionDrawObject() {
		return m_PositionDrawObject;
	}

	/**
	 * Moves the timeline so it starts at the given bar. Autoscroll turns on only when position
	 * plus indent reaches the bar count. With 500 bars and indent 100, a value of 400 turns it on
	 * and 399 turns it off.
	 */
	public void setPositionDrawObject(int value) {
		m_PositionDrawObject = value;
		m_Timeline.setPosition(value);

		int lastBar = value + m_Timeline.getIndent();
		if (lastBar >= m_Timeline.getCount())
			setAutoscroll(true); else setAutoscroll(false);
	}
	
	public Chart getChart() {
		return this;
	}

	public int getFlagMode() {
		return m_FlagMode;
	}
	public void setFlagMode(int value) {
		m_FlagMode = value;
	}
	protected DecimalFormat getFormat() {
		return m_Format;
	}
	public void removeActionListener(OnChartActionListener listener) {
		ChartActionListeners.remove(listener);
	}
	
	/**
	 * Converts the last touch Y to a price through zone 0 and stores both the price and its
	 * formatted text. repaint draws that value as a white level in mode 2. Listeners are then told
	 * through onMoveChart and can read getPriceStr.
	 */
	protected void notifyActionListeners() {
		int doubleprice = Math.round(getYTouch());
		m_Price = m_AllZones[0].GetValueAt(doubleprice);
		m_PriceStr = m_Format.format(m_Price);
		for(OnChartActionListener listener: ChartActionListeners)
			listener.onMoveChart();
	}
	
	public void ActionListener() {
		notifyActionListeners();
	}
	
	ChartCanvas getCanvas() {
		return m_Canvas;
	}
	
	public String getPriceStr() {
		return m_PriceStr;
	}
	
	public float getXTouch() {
		return getXTouch;
	}

	public float getYTouch() {
		return getYTouch;
	}
	
	int getMargin() {
		return m_Margin;
	}
	public BarData getBarData() {
		return bardata;
	}
	
	public boolean getFiXChart() {
		return m_FixChart;
	}
	public void setFixChart(boolean value) {
		m_FixChart = value;
	}
	
	/**
	 * The cache name joins symbol and interval, so symbol "ABC" at interval 5 gives "ABC.5.bars"
	 * in the app cache directory.
	 */
	@SuppressLint("DefaultLocale")
	private String getCachedFileName() {
		return String.format("%s.%d.bars", m_Series.getSymbol(), m_Timeline.getInterval());
	}
	
	public int getDecimals() {
		return m_Decimals;
	}
	
	/**
	 * Layout: an int count, then for each bar an int time followed by open, high, low, close and
	 * volume as doubles. loadBarData reads the same order, so the two must change together. If any
	 * step fails, the partial file is deleted so a later load does not read truncated data.
	 */
	public void saveBarData() {
		BarData[] data = m_Series.getBarData();
		File file = new File(getContext().getCacheDir(), getCachedFileName());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			int count = data.length;
			oos.writeInt(count);
			for (int i = 0; i < count; i++) {
				BarData bar = data[i];
				oos.writeInt(bar.time);
				oos.writeDouble(bar.open);
				oos.writeDouble(bar.high);
				oos.writeDouble(bar.low);
				oos.writeDouble(bar.close);
				oos.writeDouble(bar.volume);
			}
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (fos != null)
				try { fos.close(); } catch (IOException e) { }
		}
	}
	
	public String getAsk() {
        return m_Ask;
    }

    public void setAsk(String value) {
        m_Ask = value;
    }
    
    public String getBid() {
        return m_Bid;
    }

    public void setBid(String value) {
        m_Bid = value;
    }
    
    public String getPosition() {
        return m_Position;
    }

    public void setPosition(String value) {
        m_Position = value;
    }
    
	/**
	 * Returns an empty array when no cache file exists. It also returns empty on any read error,
	 * because the list is cleared and bars read before the failure are dropped.
	 */
	private BarData[] loadBarData() {
		ArrayList<BarData> list = new ArrayList<BarData>();
		File file = new File(getContext().getCacheDir(), getCachedFileName());
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				BufferedInputStream bos = new BufferedInputStream(fis);
				ObjectInputStream oos = new ObjectInputStream(bos);
				int count = oos.readInt();
				for (int i = 0; i < count; i++) {
					BarData bar = new BarData();
					bar.time = oos.readInt();
					bar.open = oos.readDouble();
					bar.high = oos.readDouble();
					bar.low = oos.readDouble();
					bar.close = oos.readDouble();
					bar.volume = oos.readDouble();
					list.add(bar);
				}
				oos.close();
			} catch (Exception e) {
				list.clear();
			} finally {
				if (fis != null)
					try { fis.close(); } catch (IOException e) { }
			}
		}
		return list.toArray(new BarData[0]);
	}

	/**
	 * Iterates over a copy, because remove changes m_Indicators during the loop.
	 */
	public void clearIndicators() {
		ArrayList<Indicator> list = new ArrayList<Indicator>(m_Indicators);
		for (Indicator indicator : list)
			remove(indicator);
	}
	
	/**
	 * Saves bars under the current symbol and interval before switching, since the cache name
	 * comes from the series' current values. Autoscroll, object removal and the optional indicator
	 * clearing happen only when the symbol or interval really changes. An interval below 1 becomes
	 * 1. Update with clear replaces the whole series with the cached bars.
	 */
	public void reset(String symbol, String displayName, int interval, boolean clearIndicators) {
		saveBarData();
		if ((!getSymbol().equals(symbol)) || (getInterval() != interval)) {

			setAutoscroll(true);
			removeChartObjects();
			if (clearIndicators)
				clearIndicators();
		}
		m_Series.setSymbol(symbol, displayName);
		if (interval < 1)
			interval = 1;
		m_Timeline.setInterval(interval);
		m_Timeline.MakeTimes();
		Update(loadBarData(), true);
	}
	
	public ChartZone[] getZones() {
		return m_AllZones;
	}
	
	Canvas getGraphics() {
		return m_Canvas.getGraphics();
	}
	
	ChartSeries getSeries() {
		return m_Series;
	}

	ArrayList<Indicator> Indicators() {
		return m_Indicators;
	}

	void add(ChartSeries series) {
		m_Series = series;
		needRepaint();
	}
	
	void add(Indicator indicator) {
		if (!m_Indicators.contains(indicator))
			m_Indicators.add(indicator);
	}
	
	/**
	 * Detaches the indicator from its series and zone before dropping it from the list.
	 */
	void remove(Indicator indicator) {
		indicator.setSeries(null);
		indicator.setZone(null);
		m_Indicators.remove(indicator);
	}

	/**
	 * Returns the first empty zone in array order, or null when all four are in use.
	 */
	ChartZone GetEmptyZone() {
		for (ChartZone zone: m_AllZones)
			if (zone.getIsEmpty())
				return zone;
		return null;
	}
	
	public void clear() {
		m_Timeline.clear();
	}
	
	public int getInterval() {
		return m_Timeline.getInterval();
	}
	
	/**
	 * Changes only the interval, keeping the symbol and the indicators.
	 */
	public void setInterval(int value) {
		reset(getSymbol(), getDisplayName(), value, false);
	}
	
	public String getSymbol() {
		String symbol = m_Series.getSymbol();
		return symbol;
	}
	
	public String getDisplayName() {
		return m_Series.getDisplayName();
	}
	
	public void needRepaint() {
		invalidate();
	}
	
	/**
	 * Lays out visible zones top to bottom. Relative heights are first rescaled to sum to the zone
	 * count. Example: relatives 1 and 0 become 1 and 0.5, then about 1.33 and 0.67. With a canvas
	 * 420 tall and a timeline 20 tall, 399 pixels remain after the one-pixel splitter, giving
	 * heights of about 266 and 133.
	 */
	private void vLayout() {
		double sumHeight = 0;
		for (ChartZone zone: m_Visible) {
			if (zone.getRelative() <= 0.0001)
				zone.setRelative(0.5);
			sumHeight += zone.getRelative();
		}

		double k = m_Visible.size() / sumHeight;
		sumHeight = m_Visible.size();
		for (ChartZone zone: m_Visible)
			zone.setRelative(zone.getRelative() * k);
		
		int ry = 0;
		Rect r;
		int splitter = 1;
		int rw = m_Canvas.getWidth();
		int rh = m_Canvas.getHeight();
		rh -= m_Timeline.getBounds().height();
	    rh -= (m_Visible.size() - 1) * splitter;
	    // Keeps the available height from going negative when the view is shorter than the
	    // timeline and splitters.
	    if (rh < 0)
	    	rh = 0;
	    
		double relToAbs = (double) rh / sumHeight;
		for (int i = 0; i < m_Visible.size(); i++) {
			ChartZone zone = m_Visible.get(i);
			int h = (int) (zone.getRelative() * relToAbs);
			// The bottom zone gets no splitter below it, so the timeline sits directly under it.
			if (i == m_Visible.size() - 1)
				splitter = 0;
			r = new Rect();
			r.left = 0;
			r.top = ry;
			r.right = rw;
			r.bottom = ry + h;
			zone.setBounds(r, splitter);
			// Advances by the height the zone actually stored, so the next zone and the timeline
			// start where this zone ends.
			ry = ry + zone.getBounds().height() + splitter;
		}
		m_Timeline.setTop(ry);
	}
	public Canvas getcanvas;
	
	/**
	 * Redraws the whole chart into the offscreen canvas and does nothing until that canvas has
	 * graphics. Price levels are cleared and rebuilt on every pass.
	 */
	public void repaint(Canvas canvas) {
		if (m_Canvas.getGraphics() == null)
			return;
		m_Canvas.clear();
		
		m_Canvas.setMargins(0, getMargin());
		m_Canvas.getGraphics().drawColor(ChartColor.AliceBlue);
		m_Timeline.Prepare(m_Canvas);
		m_Visible.clear();
		m_Series.getLevels().clear();
		
				// Bid and ask strings have spaces removed and commas turned into dots before
				// parsing, so "1 234,56" becomes 1234.56. Bid is drawn green and ask red. The
				// position level is added whenever a position string is set; if it fails to parse,
				// its price stays 0.
				if(getBid() != null && getAsk() != null){
				     double bid = Double.parseDouble(getBid().replaceAll(" ", "").replace(',', '.'));
				     double ask = Double.parseDouble(getAsk().replaceAll(" ", "").replace(',', '.'));
				     double position = 0;
				     try{
				    	 position = Double.parseDouble(getPosition().replaceAll(" ", "").replace(',', '.'));
				     }catch (Exception e){
				    	 e.printStackTrace();
				     }
				     ChartLevel cl1 = new ChartLevel(bid, Color.GREEN);
				     cl1.text = getBid();
				     cl1.setAlignment(-4);
				     ChartLevel cl2 = new ChartLevel(ask, Color.RED);
				     cl2.text = getAsk();
				     cl2.setAlignment(17);
				     m_Series.getLevels().add(cl1);
				     m_Series.getLevels().add(cl2);
				     if (m_Position != null){
				     try{
				    	 ChartLevel cl3 = new ChartLevel(position, Color.BLUE);
					     cl3.text = getPosition();
					     cl3.setAlignment(-7);
					     cl3.setIsPosition(true);
					     m_Series.getLevels().add(cl3);
				     }catch (Exception e){
				    	 e.printStackTrace();
				     }
				     }
				}
				
				// In mode 2, a white level marks the price last computed from the touch position.
				SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", Context.MODE_PRIVATE);
				m_StateFix = settings.getInt("m_StateFix", 0);
				if (m_StateFix == 2) {
					try {
						ChartLevel c = new ChartLevel(m_Price, Color.WHITE);
						c.text = m_PriceStr;
						c.setAlignment(-4);
						m_Series.getLevels().add(c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

		// Zones are collected only after the series has painted. Empty zones get relative height
		// 0, so a zone that fills later starts at 0.5 in vLayout.
		m_Series.PaintAll(m_Timeline);
		
		for (ChartZone zone: m_AllZones) {
			if (!zone.getIsEmpty())
				m_Visible.add(zone);
			else 
				zone.setRelative(0);
				
		}
		if (m_Visible.size() > 0)
			vLayout();
		
		for (ChartZone zone: m_Visible)
			zone.Paint(m_Timeline);
		
		m_Timeline.Paint(m_Canvas.getGraphics());
	}
	
	public void SetScrollValue(int npos)
	{
	
	}
	
	/**
	 * Keeps the offscreen canvas the same size as the view, clamping a negative height to 0.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if(h < 0)
			h = 0;
		m_Canvas.setSize(w, h);
	}

	/**
	 * With clear set, the series is reset, sized for the incoming bar count, and the timeline is
	 * always rebuilt. Otherwise it is rebuilt only if some bar's Update reports a change. flush
	 * runs after all bars are fed in, and the view repaints in every case.
	 */
	public void Update(BarData[] bars, boolean clear) {
		boolean recalc = false;
		if (clear) {
			m_Series.clear(bars.length);
			recalc = true;
		}
		
		for (BarData b: bars)
			if (m_Series.Update(b))
				recalc = true;
		
		m_Series.flush();
		if (recalc)
			m_Timeline.MakeTimes();
		needRepaint();
	}
	
	public void setFlagDrawObject(boolean value) {
		m_FlagDrawObject = value;
	}
	
	int getLMargin() {
		return m_LAxis ? m_Margin : 0;
	}
	
	int getRMargin() {
		return m_RAxis ? m_Margin : 0;
	}
	
	public Timeline getTimeline() {
		return m_Timeline;
	}
	
	public int getZoom() {
		return m_Canvas.getZoom();
	}
	
	public void setZoom(int value) {
		m_Canvas.setZoom(value);
		needRepaint();
	}
	
	public int getIndent() {
		return m_Timeline.getIndent();
	}
	
	/**
	 * The indent, autoscroll and delimiter setters repaint only when the value actually changes.
	 */
	public void setIndent(int value) {
		if (m_Timeline.getIndent() != value) {
			m_Timeline.setIndent(value);
			needRepaint();
		}
	}
	
	public boolean getAutoscroll() {
		return m_Autoscroll;
	}
	
	public void setAutoscroll(boolean value) {
		if (m_Autoscroll != value) {
			m_Autoscroll = value;
			needRepaint();
		}
	}
	
	public boolean getDelimiters() {
		return m_Delimiters;
	}
	
	public void setDelimiters(boolean value) {
		if (m_Delimiters != value) {
			m_Delimiters = value;
			needRepaint();
		}
	}
	
	/**
	 * Resizing a zone takes height from the zone just below it while keeping the pair's combined
	 * relative share. Example: 200px at relative 1.0 above 100px at 0.5 gives a total of 300px and
	 * 1.5. If the zone ends up 240px tall, it gets 1.2 and the next zone 0.3. The last visible
	 * zone has no neighbour below, so it is never resized.
	 */
	void SetZoneHeight(ChartZone zone, int newHeight) {
		ChartZone next = null;
		for (int i = 0; i < m_Visible.size(); i++) {
			if (m_Visible.get(i) == zone)
				if (i + 1 < m_Visible.size()) {
					next = m_Visible.get(i + 1);
					break;
				}
		}
		
		if (next != null) {
			int si = zone.getBounds().height() + next.getBounds().height();
			double sd = zone.getRelative() + next.getRelative();
			Rect b = zone.getBounds();
			b.bottom = b.top + newHeight;
			zone.setBounds(b, 3);
			zone.setRelative(sd * (zone.getBounds().height()) / si);
			next.setRelative(sd - zone.getRelative());
			needRepaint();
		}
	}
	public Canvas getCanv(){
		return getcanvas;
		
	}
	
	/**
	 * Renders offscreen through repaint, copies the result unscaled at 0,0, then draws the
	 * interactive object and the selection on top. The interactive object is clipped to its zone's
	 * viewport, and save/restore keeps that clip from affecting later drawing.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		getcanvas = canvas;
		canvas.save();
	    try {
			repaint(canvas);

			m_Canvas.drawUnscaled(canvas, 0, 0);

			if (m_InteractiveObject != null) {
				ChartZone zone = m_InteractiveObject.getZone();
				if (zone != null)
					canvas.clipRect(zone.getViewport());
				m_InteractiveObject.onPaint(canvas);
			}
			
			if (m_SelectedObject != null)
				m_SelectedObject.drawSelection(canvas);
	    } finally {
	      canvas.restore();
	    }
	} 
	
	public int getStateFix() {
		return m_StateFix;
	}
	
	public void setStateFix(int value) {
		m_StateFix = value;
	}
	
	/**
	 * Returns null whenever the stored mode is 0, so readout text exists only while bar-readout
	 * mode is active.
	 */
	public ArrayList<String> getRealBar() {
		SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", Context.MODE_PRIVATE);
		m_StateFix = settings.getInt("m_StateFix", 0);
		if (m_StateFix == 0) {
			m_RealBar = null;
		}
		return m_RealBar;
	}
	
	/**
	 * Requires m_RealBar to exist already; it is created by a move event in mode 1.
	 */
	public void setRealBar(String value) {
		m_RealBar.add(value);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		// Records the start X and timeline position so move events scroll by the total drag, not
		// step by step. Reapplying the mouse action fires chartActionCompleted on every
		// touch-down.
		case MotionEvent.ACTION_DOWN:
			originalX = ev.getX();
			originalPosition = m_Timeline.getPosition();
			setMouseAction(m_MouseAction);
			
			// A pending draw request consumes the touch-down when it lands inside a visible zone.
			if (m_FlagDrawObject) {
				ChartZone zone = getZoneAtY((int)ev.getY());
				if (zone != null) {
					zone.OnMouseDown(ev);
					m_FlagDrawObject = false;
					invalidate();
					return true;
				}	
			}
			
			Xobj = ev.getX();
			Yobj = ev.getY();

			// A touch-down within 300 ms of the previous touch-up counts as a double tap.
			// finishtouch starts at 0, so the first touch never qualifies.
			Calendar cal = Calendar.getInstance();
			cal.getTimeInMillis();
			gestureStartTime = cal.getTimeInMillis();
			
			try {
				long time = gestureStartTime - finishtouch;
				if (time < 300) {

				Log.e("gestureStartTime", String.valueOf(gestureStartTime));
				Log.e("finishtouch", String.valueOf(finishtouch));
				Log.e("time", String.valueOf(time));
				Log.e("Tag", "double touch");
				if (m_FlagAction) {
					// Flag mode 1 opens ChartActivity with the symbol passed through shared
					// preferences. Flag mode 2 opens OrderChartActivity with the symbol passed as
					// intent extras.
					if (m_FlagMode == 1) {
						Intent intent = new Intent(m_Context, ChartActivity.class);
						SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("PositionName", 	m_Symbol);
						editor.putString("PositiondisplayName", m_DisplayName);
						editor.putInt("PositionDecimals", m_Decimals);
						editor.commit();
						m_Context.startActivity(intent);
					}
					if (m_FlagMode == 2) {
						Intent intent = new Intent(m_Context, OrderChartActivity.class);
						intent.putExtra("instrument_name", m_Symbol);
						intent.putExtra("instrument_display_name", m_DisplayName);
						m_Context.startActivity(intent);
					}
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Tag", "Error");
			}
			if (m_StateFix == 3) {

			}
			
			break;

		case MotionEvent.ACTION_MOVE:
			SharedPreferences settings = m_Context.getSharedPreferences("CybeRoPrefs", Context.MODE_PRIVATE);
			m_StateFix = settings.getInt("m_StateFix", 0);
			
			if (m_StateFix == 0) {
				// Drag distance divided by bar width, truncated toward zero. Example: a 45px drag
				// right with 10px bars gives 4.5, then 4, and the position moves back 4 bars.
				float deltaBars = (ev.getX() - originalX) / m_Canvas.getBarWidth();
				setPositionDrawObject(originalPosition - (int)deltaBars);
				invalidate();
			} else
			if (m_StateFix == 1) {
				// Going through a string and a Double truncates the X coordinate, so 123.7 becomes
				// pixel 123. Errors such as an index outside the series are caught and printed.
				try {
					getXTouch = ev.getX();
					getYTouch = ev.getY();
					String t = String.valueOf(ev.getX());
					Double i = Double.parseDouble(t);
					int ii = i.intValue();
					m_PositionBar = m_Timeline.getIndexAt(ii);
					// Passes the bar index to Indicator through a static setter, so one index is
					// shared across indicator instances.
					Indicator.setIndex(m_PositionBar);
					m_RealBar = new ArrayList<String>();
					m_RealBar.clear();
					double value = m_Series.getOpen().get(m_PositionBar);
					if (value != 0) {
						m_RealBar.add(String.format(" O: %s", m_Format.format(value)));
					}
					value = m_Series.getHigh().get(m_PositionBar);
					if (value != 0){
						m_RealBar.add(String.format(" H: %s", m_Format.format(value)));
					}
					value = m_Series.getLow().get(m_PositionBar);
					if (value != 0){
						m_RealBar.add(String.format(" L: %s", m_Format.format(value)));
					}
					value = m_Series.getClose().get(m_PositionBar);
					if (value != 0){
						m_RealBar.add(String.format(" C: %s", m_Format.format(value)));
					}
					invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (m_StateFix == 2) {
				getXTouch = ev.getX();
				getYTouch = ev.getY();
				notifyActionListeners();
				invalidate();
			}

			// An interactive object takes move events ahead of the zone under the finger.
			if (m_InteractiveObject != null) {
				m_InteractiveObject.onMouseMove(ev);
				invalidate();
				return true;
			}

			ChartZone zone = getZoneAtY((int)ev.getY());
			if (zone != null)
				zone.OnMouseMove(ev);
			invalidate();
			return true;
		
		case MotionEvent.ACTION_UP:
			// Stores the release time that the next touch-down compares against for double-tap
			// detection.
			Calendar cal2 = Calendar.getInstance();
			cal2.getTimeInMillis();
			finishtouch = cal2.getTimeInMillis();
		  if (m_InteractiveObject != null) {
				m_InteractiveObject.onMouseUp(ev);
				m_FlagDrawObject = false;
			}
			m_FlagDrawObject = false;
			break;
		}
		 
		return true;
	}
	
	public InteractiveObject getInteractive() {
		return m_InteractiveObject;
	}
	
	public void setInteractive(InteractiveObject object) {
		m_InteractiveObject = object;
	}
	
	private ChartObject m_SelectedObject;
	public ChartObject getSelected() {
		return m_SelectedObject;
	}
	
	/**
	 * Deselects the old object and selects the new one. Passing the current selection again does
	 * nothing.
	 */
	public void setSelected(ChartObject value) {
		if (m_SelectedObject != value) {
			if (m_SelectedObject != null)
				m_SelectedObject.setSelected(false);
			m_SelectedObject = value;
			if (m_SelectedObject != null)
				m_SelectedObject.setSelected(true);
		}
	}

	public ChartObjectType getMouseAction() {
		return m_MouseAction;
	}
	
	public void setMouseAction(ChartObjectType value) {
		m_MouseAction = value;
		this.notifyActionCompleted();
	}
	protected void notifyActionCompleted() {
		for(OnChartActionListener listener: ChartActionListeners)
			listener.chartActionCompleted();
	}

	void mouseActionComplete() {
		setMouseAction(ChartObjectType.None);
	}
	
	public void removeSelectedObject() {
		ChartObject selected = getSelected();
		if (selected != null) { 
			ChartZone zone = selected.getZone();
			if (zone != null)
				zone.removeObject(selected);
			setSelected(null);
			needRepaint();
		}
	}

	/**
	 * Iterates over an array copy of each indicator's objects, because removeObject changes the
	 * underlying list. The ID counter is reset so new IDs restart at 1.
	 */
	public void removeChartObjects() {
		//Remove all objects
		for (int zoneIndex = 0; zoneIndex < m_AllZones.length; zoneIndex++) {
			ChartZone zone = m_AllZones[zoneIndex];
			for (Indicator i: zone.getIndicators()) {
				for (ChartObject co: i.getObjects().toArray(new ChartObject[0])) {
					zone.removeObject(co);
				}
			}
		}
		m_MaxObjectID = 0;
	}

	public int getNextObjectID() {
		return ++m_MaxObjectID;
	}
	
	/**
	 * A stored ID of 0 means none was saved, so a fresh ID is allocated. A larger stored ID raises
	 * the counter, so stored IDs 3 and 7 make the next new ID 8. An object is restored only if its
	 * indicator key matches an indicator currently in a zone, and it is added to that indicator's
	 * zone.
	 */
	public void loadObjects(SharedPreferences sp, String baseKey) {
		ParamsReader reader = new ParamsReader(sp, baseKey);
		for (int x = 0; x < MAX_OBJECTS_PER_CHART; x++) {
			String key = "object" + x;
			ChartObjectType cot = reader.getEnum(key, ChartObjectType.class, ChartObjectType.None);
			if (cot != null && cot != ChartObjectType.None) {
				int objectID = reader.getInt(key + ".oid", 0);
				if (objectID == 0)
					objectID = getNextObjectID();
				else if (m_MaxObjectID < objectID)
					m_MaxObjectID = objectID;
				String ikey = reader.getString(key + ".ikey", null);
				if (ikey != null) {				
					Indicator i = getIndicatorByKey(ikey);
					if (i != null) {
						ChartZone zone = i.getZone();
						ChartObject co = ChartObjectFactory.createObject(cot);
						co.loadObject(sp, baseKey + "." + key);
						co.setObjectID(objectID);
						zone.addObject(co);
					}
				}
			}
		}
	}
	
	/**
	 * Writes objects in zone, then indicator order, tagging each one with the zone's primary
	 * indicator key, or "Price" when the zone has none. Writing stops at ten objects. Slots left
	 * unused are then removed so stale objects are not loaded back.
	 */
	public void saveObjects(SharedPreferences sp, String baseKey) {
		int index = 0;
		for (ChartZone zone: getZones()) {
			Indicator pi = zone.getPrimaryIndicator();
			for (Indicator i: zone.getIndicators()) {
				for (ChartObject co: i.getObjects()) {
					String key = "object" + index;
					
					SharedPreferences.Editor editor = sp.edit();
					ParamsWriter writer = new ParamsWriter(editor, baseKey);
					writer.setEnum(key, co.getObjectType());
					writer.setInt(key + ".oid", co.getObjectID());
					String s = pi != null ? pi.getKey() : "Price";
					writer.setString(key + ".ikey", s);
					editor.commit();
					
					co.saveObject(sp, baseKey + "." + key);
					if (++index >= MAX_OBJECTS_PER_CHART)
						break;
				}
				if (index >= MAX_OBJECTS_PER_CHART)
					break;
			}
			if (index >= MAX_OBJECTS_PER_CHART)
				break;
		}
		if (index < MAX_OBJECTS_PER_CHART) {
			SharedPreferences.Editor editor = sp.edit();
			for (int i = index; i < MAX_OBJECTS_PER_CHART; i++) {
				String key = "object" + i;
				editor.remove(baseKey + "." + key);
			}
			editor.commit();
		}
	}

	/**
	 * Searches only zones that were visible at the last repaint. The bottom edge is inclusive, so
	 * a Y on a shared edge matches the upper zone first.
	 */
	public ChartZone getZoneAtY(int y) {
		for (ChartZone zone: m_Visible) {
			Rect bounds = zone.getBounds();
			if ((y >= bounds.top) && (y <= bounds.top + bounds.height()))
				return zone;
		}
		return null;
	}
	
	/**
	 * Linear search over every zone, indicator and object; returns null when no object has the ID.
	 */
	ChartObject getObjectByID(int objectID) {
		for (int zoneIndex = 0; zoneIndex < m_AllZones.length; zoneIndex++) {
			ChartZone zone = m_AllZones[zoneIndex];
			for (Indicator i: zone.getIndicators())
				for (ChartObject object: i.getObjects())
					if (object.getObjectID() == objectID)
						return object;
		}
		return null;
	}
	
	/**
	 * Returns the first indicator, in zone order, whose key equals the given key, or null.
	 */
	Indicator getIndicatorByKey(String key) {
		for (int zoneIndex = 0; zoneIndex < m_AllZones.length; zoneIndex++) {
			ChartZone zone = m_AllZones[zoneIndex];
			for (Indicator i: zone.getIndicators())
				if (i.getKey().equals(key))
					return i;
		}
		return null;
	}
	/**
	 * Start X and timeline position captured on touch-down; the mode 0 drag measures scrolling
	 * from these.
	 */
	float originalX;
	int originalPosition;
	
}
