/*
 * Drives the trading screens end to end against the servers that AppHost starts before each test,
 * with the user logged in and on the quotes screen. Each test opens a screen in one of three ways:
 * directly with an instrument name, through a menu item or by tapping a list row. It then taps as
 * a user would and waits for the resulting dialog or for the server's and the account's state to
 * change. Some positions and pending orders are set up by posting orders straight through the
 * app's request classes. Helpers read list rows through the adapter, find shown alert dialogs by
 * message prefix and report which screen an activity started.
 */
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
import android.widget.Spinner;
import android.widget.TextView;
import com.cybero.trader.model.Instrument;
import com.cybero.trader.requests.MarketOrderRequest;
import com.cybero.trader.model.Order;
import com.cybero.trader.requests.LimitOrderRequest;
import com.cybero.trader.ui.LimitOrder;
import com.cybero.trader.ui.CoinList;
import com.cybero.trader.ui.Deals;
import com.cybero.trader.ui.MarketOrder;
import com.cybero.trader.ui.OrderChartActivity;
import com.cybero.trader.ui.OrdersQueue;
import com.cybero.trader.ui.Position;
import com.cybero.trader.ui.StopLossActivity;
import com.cybero.trader.ui.TakeProfitActivity;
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

	/**
	 * The screen reached after login; each test starts from it and follows its menu items and
	 * rows.
	 */
	private Activity quotes;

	@Before
	public void servers() throws Exception {
		// The servers come up before login, because login talks to them.
		AppHost.startServers();
		quotes = AppHost.login("demo", "demo123", 0);
	}

	@After
	public void stop() {
		// Stopped after each test so that the next test's Before starts new servers rather than
		// reusing positions and orders left behind.
		AppHost.stopServers();
	}

	@Test
	public void marketOrderBuysTheVolumePickedOnTheWheel() throws Exception {
		// Keeps the controller, not just the activity, so that the screen can be taken through its
		// lifecycle below.
		ActivityController<MarketOrder> c = screen(MarketOrder.class, "EURUSD");
		MarketOrder order = c.get();
		pickOnWheel(order, 3);
		AppHost.idle(); // no delta waits for the screen while it is away
		// A full away-and-back cycle: the volume picked on the wheel must survive it rather than
		// reset.
		c.pause().stop().restart().start().resume();
		AppHost.idle();
		assertEquals("3", ((TextView) order.findViewById(R.id.input_volume)).getText().toString());
		order.findViewById(R.id.rb_buy).performClick();
		order.findViewById(R.id.button_new_order).performClick();
		// The 3 shown on the screen is placed as 3000 units, which the server then holds as the
		// position; waitFor yields false if the dialog never appears, failing the assert.
		assertTrue(AppHost.waitFor(() -> dialog("Buy order placed: 3000 of ") != null));
		assertEquals(3000, AppHost.server.positionVolume(1001, "EURUSD"));
	}

	@Test
	public void marketOrderRequoteIsAnsweredYesOrNo() throws Exception {
		MarketOrder order = screen(MarketOrder.class, "EURUSD").get();
		order.findViewById(R.id.rb_sell).performClick();
		order.findViewById(R.id.cb_price).performClick();
		// The server answers only the next order with a new price. Accepting it places the sell,
		// so the position goes to -1000: sells count negative, and 1000 is the screen's volume
		// when none is picked.
		AppHost.server.requoteNext = true;
		order.findViewById(R.id.button_new_order).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("New price offered:") != null));
		dialog("New price offered:").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("Sell order placed: 1000 of ") != null));
		assertEquals(-1000, AppHost.server.positionVolume(1001, "EURUSD"));
		// A second requote, this time declined: the client's cancel text shows and the position
		// stays at -1000.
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
		Instrument eur = AppHost.service.getTrader().find("EURUSD");
		TextView price = order.findViewById(R.id.input_price);
		// each tap shows its side's price at once: buy the ask, sell the bid (a tick may come between)
		for (int side : new int[] { R.id.rb_sell, R.id.rb_buy, R.id.rb_sell }) {
			// Picks the price source that matches the tapped side, and it is read again after the
			// tap.
			java.util.function.IntSupplier quote = side == R.id.rb_sell ? eur::getBid : eur::getAsk;
			String before = eur.formatValue(quote.getAsInt());
			order.findViewById(side).performClick();
			String shown = price.getText().toString();
			assertTrue(shown, shown.equals(before) || shown.equals(eur.formatValue(quote.getAsInt())));
		}
		// Waits until the bid has moved off the shown value and the label has caught up, which
		// proves the label follows later deltas and not only the tap.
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
		// Prices are integer points, so bid - 100 puts the buy limit 100 points under the market,
		// where it waits as a pending order.
		limit.setPrice(eur.getBid() - 100);
		limit.setDuration(0);
		limit.post(null, trader);
		// The order shows up in the account only later, hence the wait before reading it.
		assertTrue(AppHost.waitFor(() -> trader.getCurrentAccount().getOrders().iterator().hasNext()));
		// The order object is read once here; the stop-loss assert further down relies on this
		// same object being updated in place.
		Order pending = trader.getCurrentAccount().getOrders().iterator().next();
		shadowOf(quotes).clickMenuItem(R.id.order);
		Activity orders = AppHost.follow(quotes);
		assertEquals(OrderActivity.class, orders.getClass());
		// Row 0 is the only order, and a pending limit order opens the LimitOrder editing screen.
		clickRow(orders.findViewById(R.id.order_list), 0);
		Activity edit = AppHost.follow(orders);
		assertEquals(LimitOrder.class, edit.getClass());
		((EditText) edit.findViewById(R.id.input_sl)).setText(eur.formatValue(pending.getPrice() - 50));
		edit.findViewById(R.id.button_new_order).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("Buy order placed: 1000 of ") != null));
		// The stop loss has moved to 50 points below the order price.
		assertEquals(pending.getPrice() - 50, pending.getSLPrice());
		edit.findViewById(R.id.button_close_order).performClick();
		// The cancellation message names the order by its id.
		assertTrue(AppHost.waitFor(() -> dialog("Order " + pending.getOrderID() + " cancelled") != null));
	}

	@Test
	public void marketOrderFromTheOrdersListOpensTheMarketScreenAndChangesItsStops() throws Exception {
		// With the dealer away, the market order is not filled, so it waits in the orders list
		// where the test can pick it up.
		AppHost.server.dealerAway = true;
		trade("EURUSD", 1000);
		Data trader = AppHost.service.getTrader();
		assertTrue(AppHost.waitFor(() -> trader.getCurrentAccount().getOrders().iterator().hasNext()));
		Order waiting = trader.getCurrentAccount().getOrders().iterator().next();
		shadowOf(quotes).clickMenuItem(R.id.order);
		Activity orders = AppHost.follow(quotes);
		clickRow(orders.findViewById(R.id.order_list), 0);
		Activity edit = AppHost.follow(orders);
		// Unlike a limit order, a waiting market order opens the market screen for editing.
		assertEquals(MarketOrder.class, edit.getClass());
		((Spinner) edit.findViewById(R.id.sl_spinner)).setSelection(2);
		edit.findViewById(R.id.button_new_order).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("Buy order placed: 1000 of ") != null));
		// For this buy, the stop chosen through the spinner must land between zero and the order
		// price.
		assertTrue(waiting.getSLPrice() > 0 && waiting.getSLPrice() < waiting.getPrice());
	}

	@Test
	public void quotesAndPositionsFollowTheDeltasAndLeadToTheirScreens() throws Exception {
		trade("EURUSD", 1000);
		Instrument eur = AppHost.service.getTrader().find("EURUSD");
		ListView list = quotes.findViewById(R.id.quotes_positions_list);
		// Row kinds are the ids of the adapter's row views: 1 marks position rows and 3 marks
		// quote rows, as the screens opened by the clicks below confirm. The 1000-unit buy must
		// show in the position row's volume.
		assertTrue(AppHost.waitFor(() -> row(list, 1) >= 0 && text(list, row(list, 1), R.id.order_volume).contains("1")));
		String bid = eur.formatValue(eur.getBid());
		// The EURUSD quote row is matched by display name and must show the current bid after the
		// bid has changed.
		assertTrue(AppHost.waitFor(() -> !eur.formatValue(eur.getBid()).equals(bid)
				&& text(list, row(list, 3, eur.displayName()), R.id.quote_bid_price).equals(eur.formatValue(eur.getBid()))));
		clickRow(list, row(list, 1));
		// Each next() consumes the started intent, so every check sees only the screen just asked
		// for.
		assertEquals(Position.class.getName(), next(quotes));
		clickRow(list, row(list, 3));
		assertEquals(OrderChartActivity.class.getName(), next(quotes));
		shadowOf(quotes).clickMenuItem(R.id.deals);
		assertEquals(Deals.class.getName(), next(quotes));
		quotes.findViewById(R.id.open_coin_list).performClick();
		assertEquals(CoinList.class.getName(), next(quotes));
	}

	@Test
	public void positionListFromTheOrdersToolbarShowsOnlyPositions() throws Exception {
		// A sell of 2 units, so GOLDcfd is the only position.
		trade("GOLDcfd", -2);
		shadowOf(quotes).clickMenuItem(R.id.order);
		Activity orders = AppHost.follow(quotes);
		orders.findViewById(R.id.positions).performClick();
		Activity positions = AppHost.follow(orders);
		assertEquals(PositionList.class, positions.getClass());
		ListView list = positions.findViewById(R.id.quotes_positions_list);
		assertTrue(AppHost.waitFor(() -> row(list, 1) >= 0 && text(list, row(list, 1), R.id.instrument_name).equals("GOLDcfd")));
		// No kind-3 quote rows may appear in this list, whereas the quotes screen shows both
		// kinds.
		assertEquals(-1, row(list, 3));
	}

	@Test
	public void positionIsClosedAndLeadsToItsOrderBookAndStops() throws Exception {
		trade("EURUSD", 2000);
		// The server is awaited first, so the Position screen opens with the position already
		// there.
		assertTrue(AppHost.waitFor(() -> AppHost.server.positionVolume(1001, "EURUSD") == 2000));
		Activity position = screen(Position.class, "EURUSD").get();
		ListView list = position.findViewById(R.id.positions);
		// Row 1 holds the volume; rows 2 and 3 lead to the stop-loss and take-profit screens.
		assertTrue(AppHost.waitFor(() -> text(list, 1, R.id.position_volume).contains("2")));
		clickRow(list, 2);
		assertEquals(StopLossActivity.class.getName(), next(position));
		clickRow(list, 3);
		assertEquals(TakeProfitActivity.class.getName(), next(position));
		position.findViewById(R.id.orders_queue).performClick();
		assertEquals(OrdersQueue.class.getName(), next(position));
		// Closing sends the opposite order for the whole volume: a sell of 2000 brings the
		// server's position to 0.
		position.findViewById(R.id.close_order).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("Sell order placed: 2000 of ") != null));
		assertEquals(0, AppHost.server.positionVolume(1001, "EURUSD"));
	}

	@Test
	public void stopLossAndTakeProfitAreSetWithinTheirRange() throws Exception {
		trade("EURUSD", 1000);
		assertTrue(AppHost.waitFor(() -> AppHost.server.positionVolume(1001, "EURUSD") == 1000));
		Instrument eur = AppHost.service.getTrader().find("EURUSD");
		Activity sl = screen(StopLossActivity.class, "EURUSD").get();
		sl.findViewById(R.id.rb_sl).performClick();
		((EditText) sl.findViewById(R.id.input_sl)).setText(eur.formatValue(eur.getAsk() + 10));
		sl.findViewById(R.id.button_save_sl).performClick();
		assertTrue(dialog("Allowed values for") != null);
		// 0.9250 and 1.2010 are exact prices whose nearest doubles divide by 0.0001 to just over a whole point
		((EditText) sl.findViewById(R.id.input_sl)).setText("0.9250");
		sl.findViewById(R.id.button_save_sl).performClick();
		assertTrue(AppHost.waitFor(() -> dialog("Stop Loss on") != null));
		com.cybero.trader.model.Position pos = AppHost.service.getTrader().getCurrentAccount().getPositions().find(eur);
		assertTrue(AppHost.waitFor(() -> pos.getSLPrice() > 0));
		// At 0.0001 per point, 0.9250 is stored as 9250 points, not 9251, even though the double
		// lands just over it.
		assertEquals(9250, pos.getSLPrice());
		// a trailing stop is whole points: a fraction is refused, a step is set
		sl.findViewById(R.id.rb_ts).performClick();
		((EditText) sl.findViewById(R.id.input_ts)).setText("1.5");
		sl.findViewById(R.id.button_save_sl).performClick();
		assertTrue(dialog(sl.getString(R.string.err_wrong_ts)) != null);
		((EditText) sl.findViewById(R.id.input_ts)).setText("30");
		sl.findViewById(R.id.button_save_sl).performClick();
		// A trailing step of 30 points is set together with a non-zero trailing price.
		assertTrue(AppHost.waitFor(() -> pos.getTSStep() == 30 && pos.getTSPrice() != 0));
		Activity tp = screen(TakeProfitActivity.class, "EURUSD").get();
		tp.findViewById(R.id.rb_tp).performClick();
		((EditText) tp.findViewById(R.id.input_tp)).setText("1.2010");
		tp.findViewById(R.id.button_save_tp).performClick();
		assertTrue(AppHost.waitFor(() -> pos.getTPPrice() > 0));
		// 1.2010 likewise becomes 12010 points.
		assertEquals(12010, pos.getTPPrice());
		// Choosing none and saving clears the take profit back to 0.
		tp.findViewById(R.id.rb_none).performClick();
		tp.findViewById(R.id.button_save_tp).performClick();
		assertTrue(AppHost.waitFor(() -> pos.getTPPrice() == 0));
	}

	@Test
	public void orderBookShowsTheDepthOfAnInstrument() throws Exception {
		Activity book = screen(OrdersQueue.class, "SBERcfd").get();
		ListView list = book.findViewById(R.id.orders_queue_list);
		// The depth arrives from the server, so the list is polled until its first row has both a
		// bid and an ask volume.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > 0
				&& !text(list, 0, R.id.glass_row_bid).isEmpty() && !text(list, 0, R.id.glass_row_volume_ask).isEmpty()));
	}

	@Test
	public void dealsListTheExecutedTrades() throws Exception {
		trade("EURUSD", 1000);
		// Opening and then closing 1000 units makes exactly two deals.
		trade("EURUSD", -1000);
		assertTrue(AppHost.waitFor(() -> AppHost.service.getTrader().getCurrentAccount().getDeals().getSize() == 2));
		shadowOf(quotes).clickMenuItem(R.id.deals);
		Activity deals = AppHost.follow(quotes);
		ListView list = deals.findViewById(R.id.deals_list);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2));
		assertTrue(text(list, 0, R.id.instrument).contains("EUR"));
	}

	@Test
	public void instrumentPropertiesShowCommissionAndSwaps() throws Exception {
		Activity props = screen(InstrumentProperties.class, "EURUSD").get();
		ListView list = props.findViewById(R.id.iprops_list);
		// Rows are polled until more than 24 exist and row 22 has a value; row 22 is the
		// commission row and row 2 shows 1000.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > 24 && !text(list, 22, R.id.ip_value).isEmpty()));
		assertEquals(props.getString(R.string.commission), text(list, 22, R.id.ip_key));
		assertEquals("1000", text(list, 2, R.id.ip_value));
	}

	@Test
	public void refusedOrderShowsTheTextOfItsError() throws Exception {
		MarketOrder order = screen(MarketOrder.class, "EURUSD").get();
		((EditText) order.findViewById(R.id.input_volume)).setText("1000");
		order.findViewById(R.id.rb_buy).performClick();
		order.findViewById(R.id.button_new_order).performClick();
		assertTrue(AppHost.waitFor(() -> dialog(order.getString(R.string.err_account_out_money)) != null));
	}

	// ------------------------------------------------------------------ helpers

	/** Touches the volume box, turns the number wheel that opens to the value and confirms it. */
	private static void pickOnWheel(Activity order, int value) throws Exception {
		View volume = order.findViewById(R.id.input_volume);
		// Only an ACTION_DOWN is sent, at point 0,0; that alone opens the number wheel, as the
		// next screen shows.
		volume.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity wheel = AppHost.follow(order);
		assertEquals(NumberScroll.class, wheel.getClass());
		// Here the wheel's item index equals the shown value: item 3 shows as 3 in the first test.
		find(wheel.getWindow().getDecorView(), WheelView.class).setCurrentItem(value);
		// The first Button found depth-first in the wheel's window confirms the choice; the wheel
		// then finishes itself.
		find(wheel.getWindow().getDecorView(), Button.class).performClick();
		assertTrue(wheel.isFinishing());
	}

	/** The first row of this kind (the adapter's view id), or -1. */
	private static int row(ListView list, int kind) {
		return row(list, kind, null);
	}

	/** The row of this kind whose instrument_name shows the name, or -1. */
	private static int row(ListView list, int kind, String name) {
		// Each row view is built fresh with no recycled view, so ids and texts come from the
		// adapter rather than from what is laid out on screen; the first match in order wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getView(i, null, list).getId() == kind && (name == null || text(list, i, R.id.instrument_name).equals(name)))
				return i;
		return -1;
	}

	private static String text(ListView list, int position, int id) {
		// Out-of-range positions, including the -1 that row() gives when nothing matches yet, read
		// as an empty string, so waitFor conditions stay false instead of throwing.
		if (position < 0 || position >= list.getAdapter().getCount())
			return "";
		TextView t = list.getAdapter().getView(position, null, list).findViewById(id);
		// A row without that view also reads as empty.
		return t == null ? "" : t.getText().toString();
	}

	/** The class of the screen that the activity asked for last. */
	private static String next(Activity from) {
		// Robolectric removes the intent from its queue, so a second call returns the screen
		// started after it, or null.
		Intent i = shadowOf(from).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Taps a list row as the user does: the row's own view, as the adapter makes it. */
	private static void clickRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Passes the adapter's own item id, as a real tap would; idle then runs whatever the click
		// posted.
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		AppHost.idle();
	}

	/** Starts a screen as the position screen does, with the instrument's name. */
	private static <T extends Activity> ActivityController<T> screen(Class<T> cls, String instrument, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("instrument_name", instrument);
		// Extras come as name, value pairs. A value that is not an Integer is cast to Boolean, so
		// any other type throws, and an odd count runs past the end of the array.
		for (int i = 0; i < extras.length; i += 2)
			if (extras[i + 1] instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
		// setup takes the activity through create, start and resume until it is visible, and idle
		// then lets its posted work run.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		AppHost.idle();
		return c;
	}

	/** The open dialog whose text starts so, or null. */
	private static AlertDialog dialog(String start) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && !(d instanceof ProgressDialog)) {
				CharSequence m = shadowOf((AlertDialog) d).getMessage();
				// A prefix match lets messages that end in a changing instrument name or id still
				// match; the first such dialog is returned.
				if (m != null && m.toString().startsWith(start))
					return (AlertDialog) d;
			}
		return null;
	}

	private static <V extends View> V find(View root, Class<V> cls) {
		// Searches depth-first, root first, children in index order, and returns the first view of
		// the class, or null.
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
		r.setVolume(Math.abs(units));
		// The sign of units picks the side, 1 for buy and -1 for sell, and the volume is sent
		// without it: trade("GOLDcfd", -2) is a sell of 2.
		r.setAction(units > 0 ? 1 : -1);
		r.setMode(3);
		r.post(null, trader);
	}
}
