/*
 * Drives the trading app's chart screens end to end under Robolectric, with AppHost starting the
 * servers before each test and stopping them after. Each test logs in as the demo user, reaches
 * EURUSD from the quotes list (a long press opens the chart, a tap opens the order screen) and
 * then sends synthetic touches, menu clicks and spinner choices. Results are checked through the
 * Chart view's getters, the shared preference files the screens save into on pause, the trader
 * model held by the service, and pixel counts in screenshots. A Chart computes its scales only
 * when drawn, so the helpers lay out and draw a window before any touch is read off the bars.
 */
package com.cybero.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ListView;
import com.cybero.trader.charts.Chart;
import com.cybero.trader.charts.ChartActivity;
import com.cybero.trader.wheel.WheelView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;

/** Chart, indicators, drawing objects and trading from the chart, against the stand-in trading server. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartJobsTest {

	@Before
	public void servers() throws Exception {
		AppHost.startServers();
	}

	@After
	public void stop() {
		AppHost.stopServers();
	}

	@Test
	public void chartShowsBarsLevelsLiveUpdatesAndChangesInterval() throws Exception {
		// openChart has already laid out and drawn the screen once.
		ChartActivity chart = openChart().get();
		Chart view = chartView(chart);
		// The bid and ask read-outs stay null until the first quote arrives.
		assertTrue(AppHost.waitFor(() -> view.getAsk() != null));
		assertTrue("bid below ask", Double.parseDouble(view.getBid()) < Double.parseDouble(view.getAsk()));
		// crosshair read-out: the last bar closes at the bid as the server moves it
		chart.findViewById(R.id.chart_bar).performClick();
		// The bid is captured first so that the wait below proves a newer quote moved the last
		// bar's close, not just the first one.
		String bid = view.getBid();
		// The read-out text has the form " C: " plus the bid, with a leading space, so the whole
		// string is compared.
		assertTrue(AppHost.waitFor(() -> !bid.equals(view.getBid()) && lastClose(view).equals(" C: " + view.getBid())));
		AppHost.shot(chart, "target/chart.png");
		// pan and zoom
		chart.findViewById(R.id.chart_bar).performClick();
		// Dragging right by 200 px must lower the timeline position, which moves the view towards
		// older bars.
		int position = view.getTimeline().getPosition();
		touch(view, MotionEvent.ACTION_DOWN, 100, 300);
		touch(view, MotionEvent.ACTION_MOVE, 300, 300);
		touch(view, MotionEvent.ACTION_UP, 300, 300);
		assertTrue(view.getTimeline().getPosition() < position);
		int zoom = view.getZoom();
		// Here the second finger goes from x 300 to 360 in one move, and that gain of 60 px raises
		// the zoom by exactly one step.
		pinch(view, 100, 60, 1);
		assertEquals(zoom + 1, view.getZoom());
		// Here the second finger reaches 305, 310, 315, 320 and 325, so the total gain is 25 px
		// spread over five events.
		pinch(view, 100, 25, 5); // a slower pinch: 5 px a move
		assertEquals(zoom + 2, view.getZoom());
		// interval by radio, then by the menu dialog
		chart.findViewById(R.id.radio6).performClick();
		// The interval is saved under a key that includes the symbol, so the assertion reads it
		// back straight away.
		assertEquals(1440, prefs().getInt("Chart.EURUSD.Interval", 0));
		shadowOf(chart).clickMenuItem(R.id.interval);
		// The item at position 5 of the interval dialog saves 240.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 5, 5);
		assertEquals(240, prefs().getInt("Chart.EURUSD.Interval", 0));
		chart.findViewById(R.id.chart_bar).performClick();
		// Waiting for a read-out without NaN means bars for the new interval have arrived and been
		// drawn.
		assertTrue(AppHost.waitFor(() -> view.getInterval() == 240 && !lastClose(view).contains("NaN")));
	}

	/** Two fingers that move apart by {@code grow} pixels in {@code moves} equal moves. */
	private static void pinch(View v, float apart, float grow, int moves) {
		// All events share one down time and event time, which is enough for the view to read them
		// as one gesture.
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Pointer 0 keeps the default id, and giving the second pointer id 1 keeps the two fingers
		// apart.
		pp[1].id = 1;
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pc[0].x = 200;
		// Both fingers sit on y 300, so only the horizontal gap changes and the pinch has no
		// vertical part.
		pc[0].y = pc[1].y = 300;
		touch(v, MotionEvent.ACTION_DOWN, 200, 300);
		pc[1].x = 200 + apart;
		// Putting index 1 into the pointer-index bits marks the second pointer as the one going
		// down.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		for (int i = 1; i <= moves; i++) {
			// The gap grows linearly: with apart 100, grow 60 and one move, the second finger
			// moves from 300 to 360.
			pc[1].x = 200 + apart + grow * i / moves;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The second finger lifts before the first, so the gesture ends in the same order it
		// started.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		touch(v, MotionEvent.ACTION_UP, 200, 300);
	}

	/** The read-out of the rightmost bar, drawn afresh: the host draws no frames, and bars may come after the last draw. */
	private static String lastClose(Chart view) {
		// Drawing into a throwaway bitmap is enough to refresh the scales that the touches below
		// depend on.
		view.draw(new android.graphics.Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		// The scan steps 3 px leftwards from the right edge, so the first column that hits a bar
		// gives the rightmost bar.
		for (int x = view.getWidth(); x > 0; x -= 3) {
			java.util.List<String> r = readOutAt(view, x);
			// A read-out is used only when it has four entries and the fourth, the close, is a
			// number; a gap or a half-built bar is skipped.
			if (r != null && r.size() == 4 && !r.get(3).contains("NaN"))
				return r.get(3);
		}
		// An empty string never matches the expected " C: " text, so a waitFor built on this call
		// keeps polling.
		return "";
	}

	@Test
	public void indicatorScreensOpenSaveAndTheChartDrawsThem() throws Exception {
		// The controller is kept so that the chart can be paused while the list is shown and
		// resumed afterwards.
		ActivityController<ChartActivity> chart = openChart();
		chart.get().findViewById(R.id.chart_indicator).performClick();
		ActivityController<?> list = start(shadowOf(chart.pause().get()).getNextStartedActivity());
		ListView lv = list.get().findViewById(R.id.List);
		int screens = 0;
		// Each row is checked and then unchecked. A row counts as a screen only when checking it
		// starts an activity.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView with a null convert view builds a fresh row, so each click reaches that
			// row's own listener.
			CheckBox cb = lv.getAdapter().getView(i, null, lv).findViewById(R.id.checkBox);
			cb.performClick();
			Intent next = shadowOf(list.get()).getNextStartedActivity();
			if (next != null) {
				screens++;
				list.pause();
				// That screen is run through its whole lifecycle before the list resumes, so its
				// values are saved before the next row.
				start(next).pause().stop().destroy(); // leaving the screen saves it
				list.resume();
			}
			cb.performClick(); // unchecked again, freeing its pane
		}
		// Exactly 32 entries open a settings screen; the others only toggle.
		assertEquals(32, screens);
		// Moving average green, then RSI (a pane) blue with period 21: each keeps its own colour
		editIndicator(list, "Moving Average", 1, null);
		// s_Shown records what the RSI screen displayed before the test changed it.
		Activity rsi = editIndicator(list, "Relative Strength Index", 2, "21");
		assertEquals("RSI opens with its own red", 0, s_Shown);
		// The spinner position is read from the destroyed activity, whose views are still
		// readable.
		assertEquals(2, ((Spinner) rsi.findViewById(R.id.colorMA_project_spinner)).getSelectedItemPosition());
		// The period and colour are saved in the per-symbol indicator file, not in the main
		// preferences.
		assertEquals(21, indicators().getInt("CybeRo.RSI.Period", 0));
		assertEquals(Color.BLUE, indicators().getInt("CybeRo.RSI.Color", 0));
		// a period left empty keeps the saved one
		check(lv, "Relative Strength Index");
		editIndicator(list, "Relative Strength Index", 2, "");
		assertEquals(21, indicators().getInt("CybeRo.RSI.Period", 0));
		// two more panes fit, a fourth does not
		for (String pane : new String[] { "MACD", "Momentum", "DeMarker" })
			check(lv, pane);
		// Only the latest toast is compared, and that one comes from the DeMarker click.
		assertEquals(list.get().getString(R.string.counterembedded), ShadowToast.getTextOfLatestToast());
		list.pause();
		chart.resume();
		// The condition never holds, so this call only lets time pass for bars and indicator
		// values to reach the chart. Its result is not checked.
		AppHost.waitFor(() -> false);
		layout(chart.get());
		AppHost.shot(chart.get(), "target/indicators.png");
		Bitmap shot = png("target/indicators.png");
		// The moving average is looked for in rows 130 to 330 and the RSI pane in rows 650 to 780,
		// in the left 400 px only.
		assertTrue("green MA", count(shot, Color.GREEN, 130, 330) > 50);
		assertTrue("blue RSI pane", count(shot, Color.BLUE, 650, 780) > 50);
	}

	/**
	 * Matches the checkbox label exactly, clicks it (which toggles it) and returns it. A missing
	 * label fails the test and names the missing entry.
	 */
	private static CheckBox check(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			CheckBox cb = lv.getAdapter().getView(i, null, lv).findViewById(R.id.checkBox);
			if (cb.getText().toString().equals(name)) {
				cb.performClick();
				return cb;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * A pixel matches when the sum of its absolute red, green and blue differences is under 150.
	 * For pure green (0,255,0), the pixel (0,200,0) differs by 55 and counts, while (100,200,100)
	 * differs by 255 and does not.
	 */
	private static int count(Bitmap b, int colour, int top, int bottom) {
		int n = 0;
		for (int y = top; y < bottom; y++)
			for (int x = 0; x < 400; x++)
				if (Math.abs(Color.red(b.getPixel(x, y)) - Color.red(colour)) + Math.abs(Color.green(b.getPixel(x, y)) - Color.green(colour))
						+ Math.abs(Color.blue(b.getPixel(x, y)) - Color.blue(colour)) < 150)
					n++;
		return n;
	}

	/**
	 * editIndicator writes this before it changes the spinner and the test reads it straight
	 * after, so each value is fresh when read.
	 */
	private static int s_Shown;

	@Test
	public void drawingObjectsArePlacedEditedKeptAndDeleted() throws Exception {
		ActivityController<ChartActivity> chart = openChart();
		// This button opens the screen of tool groups, not an order.
		chart.get().findViewById(R.id.btn_order).performClick();
		// The chart is paused first so that it behaves as an activity left behind by the next one.
		Activity group = AppHost.follow(chart.pause().get());
		group.findViewById(R.id.line).performClick();
		Activity tools = AppHost.follow(group);
		ListView lv = tools.findViewById(R.id.list_interactive_group);
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.draw_item_text).performClick(); // trend line
		ActivityController<?> drawing = start(shadowOf(tools).getNextStartedActivity());
		// The new chart has to be laid out and drawn once here, and again after the bars arrive,
		// because its scales are computed at draw time.
		layout(drawing.get());
		Chart view = chartView(drawing.get());
		assertTrue(AppHost.waitFor(() -> loaded(view)));
		layout(drawing.get());
		// The drag from (60,300) to (300,500) places the trend line, and the new line is left
		// selected.
		touch(view, MotionEvent.ACTION_DOWN, 60, 300);
		touch(view, MotionEvent.ACTION_MOVE, 200, 400);
		touch(view, MotionEvent.ACTION_MOVE, 300, 500);
		touch(view, MotionEvent.ACTION_UP, 300, 500);
		assertNotNull(view.getSelected());
		// edit it: blue, width 3
		shadowOf(drawing.get()).clickMenuItem(R.id.chartobj);
		// Item 0 of the object menu opens the editor for the selected object, and item 1, used
		// further down, deletes it.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ActivityController<?> editor = start(shadowOf(drawing.pause().get()).getNextStartedActivity());
		assertEquals("Line", editor.get().getTitle().toString());
		((Spinner) editor.get().findViewById(R.id.drawobject_color)).setSelection(2);
		((Spinner) editor.get().findViewById(R.id.drawobject_width)).setSelection(2);
		// The editor saves its settings as it is torn down, so this must happen before the chart
		// resumes and draws.
		editor.pause().stop().destroy();
		drawing.resume();
		AppHost.shot(drawing.get(), "target/line.png");
		// More than 300 blue pixels in rows 130 to 780 are expected from the redrawn line.
		assertTrue("blue line", count(png("target/line.png"), Color.BLUE, 130, 780) > 300);
		// Objects are written to preferences as the chart closes, under object0 for the first one.
		drawing.pause().stop().destroy();
		assertEquals("Line", prefs().getString("Chart.EURUSD.Global.object0", null));
		assertEquals(3, prefs().getInt("Chart.EURUSD.Global.object0.LineWidth", 0));
		// Point A's saved time is kept so that the drag below can be shown to move it later.
		int time = prefs().getInt("Chart.EURUSD.Global.object0.PointA.time", 0);
		// next visit: the line is back; drag it by its middle, then delete it
		ActivityController<?> again = start(new Intent(app(), ChartActivity.class));
		Chart view2 = chartView(again.get());
		assertTrue(AppHost.waitFor(() -> loaded(view2)));
		layout(again.get());
		AppHost.shot(again.get(), "target/line2.png");
		// The middle of the line from (60,300) to (300,500) is (180,400), so this press grabs the
		// line by its middle. The drag then moves it 50 px right.
		touch(view2, MotionEvent.ACTION_DOWN, 180, 400);
		touch(view2, MotionEvent.ACTION_MOVE, 230, 400);
		touch(view2, MotionEvent.ACTION_UP, 230, 400);
		assertNotNull(view2.getSelected());
		again.pause();
		// Pausing saves the moved line, and moving it right gives point A a later time.
		assertTrue(prefs().getInt("Chart.EURUSD.Global.object0.PointA.time", 0) > time);
		again.resume();
		layout(again.get());
		// After the move the middle is at (230,400), so this tap selects the line again.
		touch(view2, MotionEvent.ACTION_DOWN, 230, 400);
		touch(view2, MotionEvent.ACTION_UP, 230, 400);
		shadowOf(again.get()).clickMenuItem(R.id.chartobj);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		again.pause();
		// Deleting clears the name key, so the read falls back to null.
		assertEquals(null, prefs().getString("Chart.EURUSD.Global.object0", null));
	}

	/**
	 * Reads back the file AppHost.shot wrote, so the pixel checks see what was saved.
	 */
	private static Bitmap png(String file) throws Exception {
		byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file));
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void fourPanesLeftEnabledDoNotStopTheChartRestoringItsTool() throws Exception {
		// The four pane indicators are enabled directly in the indicator file, which the checkbox
		// list would not allow, before any chart opens.
		android.content.SharedPreferences.Editor e = indicators().edit();
		for (String key : new String[] { "CybeRo.RSI", "CybeRo.MACD", "CybeRo.Momentum", "CybeRo.CCI" })
			e.putBoolean(key, true);
		e.commit();
		// The stored value 4 must come back as the Line mouse action, as the assertion below
		// checks.
		prefs().edit().putInt("NumberObjectType", 4).commit();
		// The service is started without a login because the chart is opened directly, not from
		// the quotes list.
		AppHost.startService();
		ActivityController<?> chart = start(new Intent(app(), ChartActivity.class));
		assertEquals("Line", chartView(chart.get()).getMouseAction().name());
	}

	@Test
	public void tradeFromTheChart() throws Exception {
		ActivityController<?> order = openOrderChart();
		Activity a = order.get();
		// lot 2 on the wheel
		a.findViewById(R.id.button_lot).performClick();
		// Tapping the lot button starts the wheel screen, and the order screen is paused under it.
		ActivityController<?> wheel = start(shadowOf(order.pause().get()).getNextStartedActivity());
		// find returns the first view of a class in a depth-first walk, so this takes the screen's
		// first wheel and, on the next line, its first button.
		find(wheel.get().getWindow().getDecorView(), WheelView.class).setCurrentItem(2);
		find(wheel.get().getWindow().getDecorView(), Button.class).performClick();
		wheel.pause().destroy();
		order.resume();
		// The idle lets the chosen lot reach the resumed order screen before its label is read.
		AppHost.idle();
		assertTrue(((Button) a.findViewById(R.id.button_lot)).getText().toString().startsWith("2 "));
		// SL 50 points, TP at a price
		a.findViewById(R.id.button_sl).performClick();
		((EditText) a.findViewById(R.id.editText_price)).setText("50");
		a.findViewById(R.id.button_ok_send).performClick();
		a.findViewById(R.id.button_tp).performClick();
		((Spinner) a.findViewById(R.id.spinner_sl_tp)).setSelection(1);
		((EditText) a.findViewById(R.id.editText_price)).setText("1.5");
		a.findViewById(R.id.button_ok_send).performClick();
		a.findViewById(R.id.textView_ask).performClick(); // buy
		Data data = AppHost.service.getTrader();
		// The progress dialog is an AlertDialog too, so the wait skips it and stops at the result
		// dialog.
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
		String placed = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		com.cybero.trader.model.Position pos = data.getCurrentAccount().getPositions().find(data.find("EURUSD"));
		// Volume is stored in units, so two lots equal twice the instrument's lot size.
		assertEquals(2 * data.find("EURUSD").getLotSize(), pos.getVolume());
		assertTrue(placed, placed.contains(String.valueOf(pos.getVolume())));
		// The take-profit price of 1.5 is stored as 15000.
		assertEquals(15000, pos.getTPPrice());
		// The open price is rounded before subtracting, so that a stop 50 units below it matches
		// exactly.
		assertEquals(50, Math.round(pos.getPrice()) - pos.getSLPrice());
		AppHost.shot(a, "target/order.png");
		// this chart shows the position's level, and a double tap opens the chart screen, which shows it too
		Chart small = (Chart) ((LinearLayout) a.findViewById(R.id.chart_content)).getChildAt(0);
		// The small chart learns about the position asynchronously, so the wait compares its level
		// string with the formatted open price.
		assertTrue(AppHost.waitFor(() -> data.find("EURUSD").formatValue(pos.getPrice()).equals(small.getPosition())));
		// Two down/up pairs at the same point make the double tap that opens the full chart.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			touch(small, action, 200, 200);
		ActivityController<?> chart = start(shadowOf(a).getNextStartedActivity());
		Chart view = chartView(chart.get());
		assertTrue(AppHost.waitFor(() -> view.getPosition() != null));
		// The full chart shows the same level, formatted the same way.
		assertEquals(data.find("EURUSD").formatValue(pos.getPrice()), view.getPosition());
	}

	@Test
	public void limitOrderWithThePriceTakenFromTheChart() throws Exception {
		ActivityController<?> order = openOrderChart();
		Activity a = order.get();
		a.findViewById(R.id.button_limit).performClick();
		((Spinner) a.findViewById(R.id.limit_spinner_sell_buy)).setSelection(1); // sell
		((EditText) a.findViewById(R.id.limit_price)).setText("");
		a.findViewById(R.id.limit_send_order).performClick();
		assertEquals(a.getString(R.string.error_price), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// This button makes the next drag on the chart pick a price for the order form.
		a.findViewById(R.id.limit_get_price).performClick();
		Chart view = (Chart) ((LinearLayout) a.findViewById(R.id.chart_content)).getChildAt(0);
		assertTrue(AppHost.waitFor(() -> loaded(view)));
		layout(a);
		// The finger goes down near the top and stops at y 50, so getPriceStr gives the price near
		// the top edge.
		touch(view, MotionEvent.ACTION_DOWN, 100, 60);
		touch(view, MotionEvent.ACTION_MOVE, 110, 50);
		double top = Double.parseDouble(view.getPriceStr()), ask = Double.parseDouble(view.getAsk());
		// The same drag then moves 50 px above the bottom, so getPriceStr now gives the price near
		// the bottom edge.
		touch(view, MotionEvent.ACTION_MOVE, 110, view.getHeight() - 50);
		// the end of the chart farther from the market, so that the server does not refuse the price as too near
		int y = top - ask > ask - Double.parseDouble(view.getPriceStr()) ? 50 : view.getHeight() - 50;
		touch(view, MotionEvent.ACTION_MOVE, 110, y);
		touch(view, MotionEvent.ACTION_UP, 110, y);
		String price = ((EditText) a.findViewById(R.id.limit_price)).getText().toString();
		// Letting go copies the price under the finger into the form, exactly as the chart formats
		// it.
		assertEquals(view.getPriceStr(), price);
		// a limit is a sell above the market, a buy below it
		boolean sell = Double.parseDouble(price) > ask;
		((Spinner) a.findViewById(R.id.limit_spinner_sell_buy)).setSelection(sell ? 1 : 0);
		a.findViewById(R.id.limit_send_order).performClick();
		Data data = AppHost.service.getTrader();
		// The order list filling shows that the server accepted the order; the dialog text is
		// checked only after the progress dialog has gone.
		assertTrue(AppHost.waitFor(() -> data.getCurrentAccount().getOrders().getSize() == 1));
		assertTrue(AppHost.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
		// The expected message is built from the same string resource, with the lot size, the
		// symbol and the picked price.
		assertEquals(a.getString(sell ? R.string.sell_order_placed : R.string.buy_order_placed, data.find("EURUSD").getLotSize(), "EURUSD", price),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// menu: the instrument's properties
		shadowOf(a).clickMenuItem(R.id.iprops);
		Intent props = shadowOf(a).getNextStartedActivity();
		assertEquals(InstrumentProperties.class.getName(), props.getComponent().getClassName());
		// The properties screen is started only to show that it opens without failing.
		start(props);
	}

	/**
	 * Walks the view tree depth-first and returns the first view of the given class. Returns null
	 * when there is none.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return (T) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = find(((android.view.ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Logs in and taps the EURUSD quote row. */
	private static ActivityController<?> openOrderChart() throws Exception {
		// The quotes list needs more than three rows before the EURUSD row can be found.
		Activity quotes = AppHost.login("demo", "demo123", 0);
		ListView list = quotes.findViewById(R.id.quotes_positions_list);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > 3));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Only rows whose view id is 3 are clicked. Earlier intents are cleared first so that
			// only the last click's intent remains.
			if (row.getId() == 3) {
				shadowOf(quotes).clearNextStartedActivities();
				list.getOnItemClickListener().onItemClick(list, row, i, i);
				// peek leaves the intent queued, so the intent that matched EURUSD is the one
				// started below.
				Intent next = shadowOf(quotes).peekNextStartedActivity();
				if ("EURUSD".equals(next.getStringExtra("instrument_name")))
					break;
			}
		}
		ActivityController<?> c = start(shadowOf(quotes).getNextStartedActivity());
		layout(c.get());
		return c;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyToolOpensItsOwnEditor() throws Exception {
		ActivityController<ChartActivity> chart = openChart();
		// The first four tools are rows 0 to 3 of the line group and the last three are rows 0 to
		// 2 of the Fibonacci group. FiboFan, at i 5, is row 1.
		String[] editors = { "Channel", "HLine", "VLine", "Line", "FiboLine", "FiboFan", "FiboArc" };
		for (int i = 0; i < editors.length; i++) {
			chart.get().findViewById(R.id.btn_order).performClick();
			Activity group = AppHost.follow(chart.pause().get());
			group.findViewById(i < 4 ? R.id.line : R.id.line_fib).performClick();
			Activity tools = AppHost.follow(group);
			ListView lv = tools.findViewById(R.id.list_interactive_group);
			lv.getAdapter().getView(i < 4 ? i : i - 4, null, lv).findViewById(R.id.draw_item_text).performClick();
			// Stopping the previous chart without destroying it keeps its controller valid while
			// the next chart takes over.
			chart.stop(); // stays on the back stack, under the new chart
			chart = (ActivityController<ChartActivity>) start(shadowOf(tools).getNextStartedActivity());
			Chart view = chartView(chart.get());
			assertTrue(AppHost.waitFor(() -> loaded(view)));
			layout(chart.get());
			// i 0 draws at (60,120) and i 6 at (360,540), so no new tool starts on one placed
			// earlier.
			int x = 60 + 50 * i, y = 120 + 70 * i; // apart from the tools placed before
			touch(view, MotionEvent.ACTION_DOWN, x, y);
			touch(view, MotionEvent.ACTION_MOVE, x + 25, y + 12);
			touch(view, MotionEvent.ACTION_UP, x + 25, y + 12);
			assertNotNull(editors[i], view.getSelected());
			shadowOf(chart.get()).clickMenuItem(R.id.chartobj);
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
			ActivityController<?> editor = start(shadowOf(chart.pause().get()).getNextStartedActivity());
			// Each tool's editor class is named after the tool with Activity added.
			assertEquals(editors[i] + "Activity", editor.get().getClass().getSimpleName());
			((Spinner) editor.get().findViewById(i < 4 ? R.id.drawobject_color : R.id.drawobject_fibo_color)).setSelection(2);
			editor.pause().stop().destroy();
			// Resuming and then pausing at once makes the chart save its objects.
			chart.resume();
			chart.pause();
			int n = 0;
			// Reading with the tool name as the default stops at the first slot that holds this
			// tool or at the first empty slot. For example, with Channel, HLine and VLine saved,
			// VLine is found at n 2.
			while (!editors[i].equals(prefs().getString("Chart.EURUSD.Global.object" + n, editors[i])))
				n++;
			assertEquals(editors[i], Color.BLUE, prefs().getInt("Chart.EURUSD.Global.object" + n + (i < 4 ? ".Color" : ".FiboColor"), 0));
			chart.resume();
		}
		layout(chart.get());
		AppHost.shot(chart.get(), "target/tools.png");
	}

	/** Checks the list entry named {@code name} and sets its screen's colour spinner and period. */
	private static Activity editIndicator(ActivityController<?> list, String name, int colour, String period) throws Exception {
		ListView lv = list.get().findViewById(R.id.List);
		check(lv, name);
		ActivityController<?> c = start(shadowOf(list.pause().get()).getNextStartedActivity());
		// The position is read before setSelection, so s_Shown is the colour the screen opened
		// with.
		s_Shown = ((Spinner) c.get().findViewById(R.id.colorMA_project_spinner)).getSelectedItemPosition();
		((Spinner) c.get().findViewById(R.id.colorMA_project_spinner)).setSelection(colour);
		if (period != null)
			((EditText) c.get().findViewById(R.id.period_edit)).setText(period);
		// The idle lets the spinner and text changes settle before the teardown saves them.
		AppHost.idle();
		c.pause().stop().destroy();
		list.resume();
		// The returned activity is already destroyed, but its views can still be read.
		return c.get();
	}

	private static android.content.SharedPreferences indicators() {
		return app().getSharedPreferences("Indicators.EURUSD", Context.MODE_PRIVATE);
	}

	private static ActivityController<?> start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs the activity through create, start and resume. The idle after it lets posted
		// work finish.
		ActivityController<?> c = Robolectric.buildActivity(cls, intent).setup();
		AppHost.idle();
		return c;
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static android.content.SharedPreferences prefs() {
		return app().getSharedPreferences("CybeRoPrefs", Context.MODE_PRIVATE);
	}

	/** Logs in and long-presses the EURUSD quote row. */
	@SuppressWarnings("unchecked")
	private static ActivityController<ChartActivity> openChart() throws Exception {
		Activity quotes = AppHost.login("demo", "demo123", 0);
		ListView list = quotes.findViewById(R.id.quotes_positions_list);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > 3));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The long press saves the row's symbol in PositionName, and that is how the EURUSD
			// row is recognised.
			if (row.getId() == 3) {
				shadowOf(quotes).clearNextStartedActivities();
				list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
				if ("EURUSD".equals(prefs().getString("PositionName", "")))
					break;
			}
		}
		ActivityController<ChartActivity> chart = (ActivityController<ChartActivity>) start(shadowOf(quotes).getNextStartedActivity());
		layout(chart.get());
		return chart;
	}

	/** Lays the window out and draws it once, as the chart computes its scales when drawn. */
	private static void layout(Activity a) {
		View v = AppHost.layout(a);
		// The draw uses a 480 by 800 canvas; the chart tests take their touch positions within
		// that area.
		v.draw(new android.graphics.Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	/** Quotes and bars have come: points touched on the chart are read off the bars. */
	private static boolean loaded(Chart view) {
		// More than 100 bars means a touch anywhere on the chart falls on a bar.
		return view.getAsk() != null && view.getTimeline().getCount() > 100;
	}

	private static Chart chartView(Activity a) {
		// The Chart is added as the first child of this container.
		return (Chart) ((LinearLayout) a.findViewById(R.id.chart)).getChildAt(0);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A single pointer with the same down and event time is enough for taps and drags.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static java.util.List<String> readOutAt(Chart view, int x) {
		// A tap at half height, in down, move and up order, makes the chart report the bar under x
		// through getRealBar.
		touch(view, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2);
		touch(view, MotionEvent.ACTION_MOVE, x, view.getHeight() / 2);
		touch(view, MotionEvent.ACTION_UP, x, view.getHeight() / 2);
		return view.getRealBar();
	}

}
