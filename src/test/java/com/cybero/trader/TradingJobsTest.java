package com.cybero.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.cybero.trader.model.Instrument;
import com.cybero.trader.requests.MarketOrderRequest;
import com.cybero.trader.model.Order;
import com.cybero.trader.requests.LimitOrderRequest;
import com.cybero.trader.ui.LimitOrder;
import com.cybero.trader.ui.MarketOrder;
import com.cybero.trader.ui.OrderActivity;
import com.cybero.trader.wheel.NumberScroll;
import com.cybero.trader.wheel.WheelView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Trading jobs reached from the quotes screen, against the stand-in trading server. */
@RunWith(AppTestRunner.class)
public class TradingJobsTest {

	private Activity quotes;

	@Before
	public void servers() throws Exception {
		AppHost.startServers();
		quotes = AppHost.login("demo", "demo123", 0);
	}

	@After
	public void stop() {
		AppHost.stopServers();
	}

	@Test
	public void marketOrderBuysTheVolumePickedOnTheWheel() throws Exception {
		ActivityController<MarketOrder> c = screen(MarketOrder.class, "EURUSD");
		MarketOrder order = c.get();
		View volume = order.findViewById(R.id.input_volume);
		volume.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity wheel = AppHost.follow(order);
		assertEquals(NumberScroll.class, wheel.getClass());
		find(wheel.getWindow().getDecorView(), WheelView.class).setCurrentItem(3);
		find(wheel.getWindow().getDecorView(), Button.class).performClick();
		assertTrue(wheel.isFinishing());
		c.pause().stop().restart().start().resume();
		AppHost.idle();
		assertEquals("3", ((TextView) order.findViewById(R.id.input_volume)).getText().toString());
		order.findViewById(R.id.rb_buy).performClick();
		order.findViewById(R.id.button_new_order).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("Buy order placed: 3000 of ") != null));
		assertEquals(3000, AppHost.server.positionVolume(1001, "EURUSD"));
	}

	@Test
	public void marketOrderRequoteIsAnsweredYesOrNo() throws Exception {
		MarketOrder order = screen(MarketOrder.class, "EURUSD").get();
		order.findViewById(R.id.rb_sell).performClick();
		order.findViewById(R.id.cb_price).performClick();
		AppHost.server.requoteNext = true;
		order.findViewById(R.id.button_new_order).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("New price offered:") != null));
		dialog("New price offered:").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("Sell order placed: 1000 of ") != null));
		assertEquals(-1000, AppHost.server.positionVolume(1001, "EURUSD"));
		AppHost.server.requoteNext = true;
		order.findViewById(R.id.button_new_order).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("New price offered:") != null));
		dialog("New price offered:").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(AppHost.waitFor(() -> dialog(order.getString(R.string.err_query_cancel_client)) != null));
		assertEquals(-1000, AppHost.server.positionVolume(1001, "EURUSD"));
	}

	@Test
	public void marketOrderShowsTheBidForASell() throws Exception {
		MarketOrder order = screen(MarketOrder.class, "EURUSD").get();
		((RadioButton) order.findViewById(R.id.rb_sell)).setChecked(true);
		Instrument eur = AppHost.service.getTrader().find("EURUSD");
		TextView price = order.findViewById(R.id.input_price);
		String first = price.getText().toString();
		// the screen redraws on every sixth delta: the price must follow the bid
		assertTrue(AppHost.waitFor(() -> !eur.formatValue(eur.getBid()).equals(first)
				&& price.getText().toString().equals(eur.formatValue(eur.getBid()))));
	}

	@Test
	public void pendingOrderFromTheOrdersListChangesItsStopsAndIsCancelled() throws Exception {
		Data trader = AppHost.service.getTrader();
		Instrument eur = trader.find("EURUSD");
		LimitOrderRequest limit = new LimitOrderRequest();
		limit.setInstrument(eur);
		limit.setAccount(trader.getCurrentAccount());
		limit.setAction(1);
		limit.setVolume(1000);
		limit.setPrice(eur.getBid() - 100);
		limit.setDuration(0);
		limit.post(null, trader);
		assertTrue(AppHost.waitFor(() -> trader.getCurrentAccount().getOrders().iterator().hasNext()));
		Order pending = trader.getCurrentAccount().getOrders().iterator().next();
		shadowOf(quotes).clickMenuItem(R.id.order);
		Activity orders = AppHost.follow(quotes);
		assertEquals(OrderActivity.class, orders.getClass());
		clickRow(orders.findViewById(R.id.order_list), 0);
		Activity edit = AppHost.follow(orders);
		assertEquals(LimitOrder.class, edit.getClass());
		((EditText) edit.findViewById(R.id.input_sl)).setText(eur.formatValue(pending.getPrice() - 50));
		edit.findViewById(R.id.button_new_order).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("Buy order placed: 1000 of ") != null));
		assertEquals(pending.getPrice() - 50, pending.getSLPrice());
		edit.findViewById(R.id.button_close_order).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("Order " + pending.getOrderID() + " cancelled") != null));
	}

	@Test
	public void marketOrderFromTheOrdersListOpensTheMarketScreenAndChangesItsStops() throws Exception {
		AppHost.server.dealerAway = true;
		trade("EURUSD", 1000);
		Data trader = AppHost.service.getTrader();
		assertTrue(AppHost.waitFor(() -> trader.getCurrentAccount().getOrders().iterator().hasNext()));
		Order waiting = trader.getCurrentAccount().getOrders().iterator().next();
		shadowOf(quotes).clickMenuItem(R.id.order);
		Activity orders = AppHost.follow(quotes);
		clickRow(orders.findViewById(R.id.order_list), 0);
		Activity edit = AppHost.follow(orders);
		assertEquals(MarketOrder.class, edit.getClass());
		((Spinner) edit.findViewById(R.id.sl_spinner)).setSelection(2);
		edit.findViewById(R.id.button_new_order).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("Buy order placed: 1000 of ") != null));
		assertTrue(waiting.getSLPrice() > 0 && waiting.getSLPrice() < waiting.getPrice());
	}

	// ------------------------------------------------------------------ helpers

	/** Taps a list row as the user does: the row's own view, as the adapter makes it. */
	private static void clickRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		AppHost.idle();
	}

	/** Starts a screen as the position screen does, with the instrument's name. */
	private static <T extends Activity> ActivityController<T> screen(Class<T> cls, String instrument, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("instrument_name", instrument);
		for (int i = 0; i < extras.length; i += 2)
			if (extras[i + 1] instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		AppHost.idle();
		return c;
	}

	/** The open dialog whose text starts so, or null. */
	private static AlertDialog dialog(String start) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && !(d instanceof ProgressDialog)) {
				CharSequence m = shadowOf((AlertDialog) d).getMessage();
				if (m != null && m.toString().startsWith(start))
					return (AlertDialog) d;
			}
		return null;
	}

	private static <V extends View> V find(View root, Class<V> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V v = find(((ViewGroup) root).getChildAt(i), cls);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Sends a market order as the trade screens do, through the app's own request. */
	private static void trade(String symbol, int units) throws Exception {
		Data trader = AppHost.service.getTrader();
		MarketOrderRequest r = new MarketOrderRequest();
		r.setInstrument(trader.find(symbol));
		r.setAccount(trader.getCurrentAccount());
		r.setVolume(units);
		r.setAction(units > 0 ? 1 : -1);
		r.setMode(3);
		r.post(null, trader);
	}
}
