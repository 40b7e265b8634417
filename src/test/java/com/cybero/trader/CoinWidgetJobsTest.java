/*
 * Tests the coin shop screens and the home-screen quote widget against the HTTP server that
 * AppHost starts alongside the trading servers. The coin tests log in, open the catalogue, then
 * follow the details and order screens by turning each started intent into an activity, with
 * checks on what the screens show, what the shop received and what is saved in the shared
 * preferences. Sort order, a failed load and dragging rows are read back from the laid-out
 * RecyclerView. The widget test creates a widget, configures it through the group screen and
 * checks the quote it then shows. AppHost.http.hold and release make sure a request really waited
 * for the shop.
 */
package com.cybero.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.cybero.trader.ui.CoinDetails;
import com.cybero.trader.ui.CoinList;
import com.cybero.trader.ui.CoinOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The coin shop and the home-screen quote widget against the HTTP stand-ins. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinWidgetJobsTest {

	@Before
	public void servers() throws Exception {
		AppHost.startServers();
		AppHost.startHttp();
	}

	@After
	public void stop() {
		AppHost.stopServers();
	}

	private static TraderApp app() {
		// The application is cast so that the loaded coin list can be read directly.
		return (TraderApp) RuntimeEnvironment.getApplication();
	}

	/** Like AppHost.follow, but keeps the controller so that the screen can be closed. */
	private static ActivityController<? extends Activity> follow(Activity from) throws Exception {
		// Takes the intent the screen started last, builds that activity by class name and idles,
		// so posted work has run before the caller reads it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		AppHost.idle();
		return c;
	}

	/** The quotes screen's coins button, then the catalogue loaded with its thumbnails. */
	private static ActivityController<? extends Activity> openCoinList(Activity quotes) throws Exception {
		quotes.findViewById(R.id.open_coin_list).performClick();
		ActivityController<? extends Activity> list = follow(quotes);
		assertEquals(CoinList.class, list.get().getClass());
		// Waiting for all three thumbnails, not just the three coins, makes sure later rows and
		// screenshots show finished images.
		assertTrue(AppHost.waitFor(() -> app().getCoins().size() == 3
				&& app().getCoins().stream().allMatch(c -> c.getThumbnailBitmap() != null)));
		return list;
	}

	/** Each row as "name price club buy-back". */
	private static List<String> rows(Activity list) {
		// A RecyclerView has children only after layout, and only the attached rows are read.
		AppHost.layout(list);
		RecyclerView rv = list.findViewById(R.id.new_coin_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			rows.add(text(row, R.id.coin_name) + " " + text(row, R.id.coin_price) + " "
					+ text(row, R.id.coin_price_club) + " " + text(row, R.id.coin_price_back));
		}
		return rows;
	}

	/** The first word of each row's name. */
	private static List<String> names(Activity list) {
		// "Соболь 4200.00 4000.00 -" gives "Соболь".
		return rows(list).stream().map(r -> r.split(" ")[0]).toList();
	}

	/** Long-presses the row at index from and drags it down over the next rows to index to. */
	private static void drag(Activity list, int from, int to) {
		RecyclerView rv = list.findViewById(R.id.new_coin_list);
		View row = rv.getChildAt(from);
		// The press lands at x 100, in the vertical middle of the starting row.
		float x = 100, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding still for a second lets the long press fire and start the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = from; i < to; i++) {
			// Each move goes one row height plus 1 px further down, so from 0 to 2 the finger ends
			// 2 × (h + 1) below its start.
			y += row.getHeight() + 1;
			rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			// A layout after each move lets the list swap the dragged row before the next move.
			AppHost.layout(list);
		}
		rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void coinCatalogueSortsAndKeepsDraggedOrder() throws Exception {
		Activity quotes = AppHost.login("demo", "demo123", 0);
		ActivityController<? extends Activity> c = openCoinList(quotes);
		Activity list = c.get();
		AppHost.shot(list, "target/coins.png");
		// A missing buy-back price is shown as "-".
		assertEquals(List.of("Георгий Победоносец 6300.00 6100.00 5900.00", "Кленовый лист 2500.00 2400.00 2100.00",
				"Соболь 4200.00 4000.00 -"), rows(list));
		shadowOf(list).clickMenuItem(R.id.bynamedown);
		assertEquals(List.of("Соболь", "Кленовый", "Георгий"), names(list));
		shadowOf(list).clickMenuItem(R.id.bypricedown);
		// Sorting by price from highest to lowest orders the coins 6300, 4200, 2500.
		assertEquals(List.of("Георгий", "Соболь", "Кленовый"), names(list));
		// Dragging the first row to index 2 moves it below the other two.
		drag(list, 0, 2);
		List<String> dragged = rows(list);
		assertEquals(List.of("Соболь", "Кленовый", "Георгий"), names(list));
		c.pause().stop().destroy();
		// The saved order holds the coin ids, so Соболь is 102, Кленовый 103 and Георгий 101.
		assertEquals("102,103,101", list.getSharedPreferences("CybeRoPrefs", 0).getString("CoinSortOrder", ""));
		// A fresh catalogue must show the same rows as the dragged list.
		assertEquals(dragged, rows(openCoinList(quotes).get()));
	}

	/** The first load that succeeds puts the order saved by an earlier run first; an unknown id is skipped. */
	@Test
	public void failedCatalogueLoadShowsItsMessageUntilALaterVisitLoadsItInTheSavedOrder() throws Exception {
		// 999 matches no coin and must be skipped.
		app().getSharedPreferences("CybeRoPrefs", 0).edit().putString("CoinSortOrder", "103,999,101").commit();
		AppHost.startService();
		AppHost.http.shopDown(true);
		// The catalogue is opened directly, without the quotes screen, once the service is
		// running.
		ActivityController<CoinList> c = Robolectric.buildActivity(CoinList.class).setup();
		View v = c.get().getWindow().getDecorView();
		assertTrue(AppHost.waitFor(() -> text(v, R.id.loading_coins).equals("Не удалось загрузить список монет.")));
		assertEquals(View.VISIBLE, v.findViewById(R.id.loading_coins).getVisibility());
		assertEquals(List.of(), rows(c.get()));
		AppHost.http.shopDown(false);
		// Pausing and resuming makes the screen load again, now that the shop answers.
		c.pause().resume();
		assertTrue(AppHost.waitFor(() -> app().getCoins().size() == 3));
		assertEquals(View.GONE, v.findViewById(R.id.loading_coins).getVisibility());
		// From "103,999,101", 103 comes first, 101 second and the unknown 999 is dropped. The
		// remaining coin, Соболь, follows.
		assertEquals(List.of("Кленовый", "Георгий", "Соболь"), names(c.get()));
	}

	/** From the quotes screen through the catalogue to the first coin's details (Георгий Победоносец). */
	private static Activity openFirstCoin() throws Exception {
		Activity list = openCoinList(AppHost.login("demo", "demo123", 0)).get();
		// The layout gives the RecyclerView its rows, so child 0 exists to be clicked.
		AppHost.layout(list);
		((RecyclerView) list.findViewById(R.id.new_coin_list)).getChildAt(0).performClick();
		return follow(list).get();
	}

	@Test
	public void coinDetailsShowEveryFieldAndBuyOpensTheOrderForm() throws Exception {
		Activity details = openFirstCoin();
		assertEquals(CoinDetails.class, details.getClass());
		View v = details.getWindow().getDecorView();
		// The ids follow the order of the expected values below.
		int[] ids = { R.id.coin_name, R.id.coin_price, R.id.coin_price_club, R.id.coin_price_back, R.id.coin_metal_name,
				R.id.coin_total_weight, R.id.coin_metal_sample, R.id.coin_metal_weight, R.id.coin_country,
				R.id.coin_denomination, R.id.coin_copies, R.id.coin_year, R.id.coin_diameter, R.id.coin_thickness,
				R.id.coin_quality, R.id.coin_packing, R.id.coin_certificate, R.id.coin_description };
		List<String> shown = new ArrayList<>();
		for (int id : ids)
			shown.add(text(v, id));
		assertEquals(List.of("Георгий Победоносец", "6300.00", "6100.00", "5900.00", "Золото", "7.89", "999", "7.78",
				"Россия", "50 рублей", "1000000", "2018", "22.6", "1.6", "АЦ", "Капсула",
				"\u043d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445",
				"Инвестиционная монета Банка России."), shown);
		// The club price hint is shown from its label and the buy-back hint from the value itself.
		details.findViewById(R.id.coin_price_club_label).performClick();
		assertEquals(details.getString(R.string.club_price_hint), ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.coin_price_back).performClick();
		assertEquals(details.getString(R.string.price_back_hint), ShadowToast.getTextOfLatestToast());
		AppHost.shot(details, "target/coin-details.png");
		details.findViewById(R.id.buy_coin).performClick();
		Activity order = follow(details).get();
		assertEquals(CoinOrder.class, order.getClass());
		// The order form opens with the coin's name already shown.
		assertEquals("Георгий Победоносец", text(order.getWindow().getDecorView(), R.id.coin_name));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the latest toast, which comes from an earlier click if this click raised none.
	 */
	private static String buy(Activity order) {
		order.findViewById(R.id.buy_coin).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void coinOrderChecksTheFormPostsItOverTlsAndRemembersTheBuyer() throws Exception {
		Activity details = openFirstCoin();
		details.findViewById(R.id.buy_coin).performClick();
		ActivityController<? extends Activity> c = follow(details);
		Activity order = c.get();
		assertEquals("Необходимо указать имя.", buy(order));
		type(order, R.id.client_first_name, "Иван");
		type(order, R.id.client_patronymic, "Петрович");
		type(order, R.id.client_phone, "+7 900 000-00-00");
		type(order, R.id.client_email, "ivan@");
		// The address is checked before the e-mail, so a bad e-mail is reported only once the
		// address is filled in.
		assertEquals("Необходимо указать адрес.", buy(order));
		type(order, R.id.client_address, "Тверская, 1");
		assertEquals("Недопустимый e-mail.", buy(order));
		type(order, R.id.client_email, "ivan@mail.example");
		type(order, R.id.coin_quantity, "1001");
		// A quantity of 1001 is not accepted and the field is left empty.
		assertEquals("", text(order.getWindow().getDecorView(), R.id.coin_quantity));
		type(order, R.id.coin_quantity, "3");
		((Spinner) order.findViewById(R.id.client_region)).setSelection(2);
		type(order, R.id.client_comment, "после обеда");
		// Keeping the dialog shown before buying lets the wait below notice when a new one
		// replaces it.
		Dialog connecting = ShadowAlertDialog.getLatestDialog();
		AppHost.http.hold();
		order.findViewById(R.id.buy_coin).performClick();
		// release returns true here: the click had sent its request and it was waiting for the
		// shop.
		assertTrue("the click waited for the shop", AppHost.http.release());
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestDialog() != connecting));
		AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Заказ № B1001 успешно размещен.", shadowOf(done).getMessage().toString());
		Map<String, String> posted = AppHost.http.orders().get(0);
		// Spinner position 2 is posted as zone_id 3, and the login of the signed-in user goes with
		// the order.
		assertEquals("101 Иван Петрович 3 3 ivan@mail.example Тверская, 1 после обеда demo",
				String.join(" ", posted.get("product_id"), posted.get("firstname"), posted.get("patronymic"),
						posted.get("quantity"), posted.get("zone_id"), posted.get("email"), posted.get("address"),
						posted.get("comment"), posted.get("login")));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// The dialog's OK button closes the order screen.
		assertTrue(order.isFinishing());
		c.pause().stop().destroy();
		details.findViewById(R.id.buy_coin).performClick();
		Activity again = follow(details).get();
		View v = again.getWindow().getDecorView();
		// The reopened form is filled with the saved buyer and region, but the quantity is back to
		// 1.
		assertEquals("Иван Петрович +7 900 000-00-00 ivan@mail.example Тверская, 1 1 Санкт-Петербург",
				String.join(" ", text(v, R.id.client_first_name), text(v, R.id.client_patronymic), text(v, R.id.client_phone),
						text(v, R.id.client_email), text(v, R.id.client_address), text(v, R.id.coin_quantity),
						((Spinner) again.findViewById(R.id.client_region)).getSelectedItem().toString()));
	}

	private static List<String> listed(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(list.getAdapter().getItem(i).toString());
		return names;
	}

	/** Picks a group as the spinner's own selection does: the choice is reported at the next layout. */
	private static void select(Activity group, int position) {
		// The property is cleared in finally so that later spinners in the same run keep the
		// default selection behaviour.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			((Spinner) group.findViewById(R.id.groupItem1)).setSelection(position);
			// With real selection the listener is called at the next layout, and the idle then
			// runs the request it starts.
			AppHost.layout(group);
			AppHost.idle();
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void widgetIsConfiguredByGroupAndShowsTheQuote() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// The widget first shows EURUSD before it has been configured.
		int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.main);
		View widget = shadowOf(manager).getViewFor(id);
		assertTrue(AppHost.waitFor(() -> "EURUSD".equals(text(widget, R.id.textInsrtument))));

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, GroupActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		Activity group = Robolectric.buildActivity(GroupActivity.class, configure).setup().get();
		ListView list = group.findViewById(R.id.itemList1);
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null));
		// each group is listed under the label that names it; the screen opens on Currencies
		List<String> labels = Arrays.asList(group.getResources().getStringArray(R.array.widget_groups));
		assertEquals("Currencies", ((Spinner) group.findViewById(R.id.groupItem1)).getSelectedItem().toString());
		assertEquals(List.of("EURUSD", "USDRUR"), listed(list));
		AppHost.layout(group);
		// The held request shows that picking a group fetches its instruments from the HTTP
		// server.
		AppHost.http.hold();
		select(group, labels.indexOf("Metals"));
		assertTrue("the choice waited for the instrument list", AppHost.http.release());
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && listed(list).equals(List.of("GOLDcfd"))));
		select(group, labels.indexOf("Commodities"));
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && listed(list).equals(List.of("BRNcfd", "SBcfd"))));
		// Row 1 of the Commodities list is SBcfd.
		list.performItemClick(null, 1, 1);
		// The choice is saved under a file and key that both include the widget id, so each widget
		// keeps its own instrument.
		assertEquals("SBcfd", group.getSharedPreferences("Instrument" + id, 0).getString("NameInstr" + id, null));
		assertEquals(Activity.RESULT_OK, shadowOf(group).getResultCode());
		assertEquals(id, shadowOf(group).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		// The update broadcast names this widget id, so the provider redraws it with the new
		// instrument.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		assertTrue(AppHost.waitFor(() -> "SBcfd".equals(text(widget, R.id.textInsrtument))));
		String delta = text(widget, R.id.textDelta);
		// The change is a signed percentage with two decimals, such as +0.25% or -1.10%.
		assertTrue(delta, delta.matches("\\+?-?\\d+\\.\\d\\d%"));
		// The price shown may trail the server's current quote by up to 0.5.
		assertEquals(Double.parseDouble(text(widget, R.id.textPrice)), AppHost.server.quote("SBcfd")[0], 0.5);
		ImageView bg = widget.findViewById(R.id.bgwidget);
		// A change starting with + gives the green background; any other change gives red.
		assertEquals(delta.startsWith("+") ? R.drawable.green : R.drawable.red,
				shadowOf(bg.getDrawable()).getCreatedFromResId());
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WidgetProvider.class));
		AppHost.idle();
	}
}
