/*
 * Robolectric tests that reach the news feed, news channel subscriptions and price signals from
 * the quotes screen's toolbar, clicking as a user would while the trading server sends news and
 * prices. openNews and openSignals log in to the demo account and follow to the screen.
 * openSignals first waits for an EURUSD bid and then for two signal rows. Before each test the
 * media info provider is replaced, so each media source the app sets up bumps a counter that the
 * alarm test reads. Lists are measured and laid out by hand so their child rows exist to be
 * clicked.
 */
package com.cybero.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.cybero.signals.SelectGroupSignals;
import com.cybero.signals.SelectSignals;
import com.cybero.trader.model.Signal;
import com.cybero.trader.ui.NewsSubscribe;
import com.cybero.trader.ui.SignalParams;
import com.cybero.trader.ui.SignalsActivity;
import com.cybero.trader.ui.listrowtypes.ListItem;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** News, news channels and price signals, reached as a user reaches them, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class NewsSignalsJobsTest {

	/**
	 * Incremented each time the media info provider is asked about a data source; a positive count
	 * shows a sound was set up.
	 */
	private final AtomicInteger m_Rings = new AtomicInteger();

	@Before
	public void servers() throws Exception {
		AppHost.startServers();
		// Returning an empty MediaInfo lets the shadow player go on while the call is counted.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
			m_Rings.incrementAndGet();
			return new ShadowMediaPlayer.MediaInfo();
		});
	}

	@After
	public void stop() {
		AppHost.stopServers();
	}

	@Test
	public void newsFeedShowsArrivalsNewestFirstAndOldNewsReplacesIt() throws Exception {
		Activity news = openNews();
		ListView list = news.findViewById(R.id.news_list);
		// Count before a news item is posted, used as the baseline below.
		int count = list.getAdapter().getCount();
		AppHost.server.postNews();
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == count + 1));
		// ListView creates child rows only when laid out; afterwards each adapter item has a
		// child, as the next assertion checks.
		list.layout(0, 0, 480, 800);
		assertEquals(count + 1, list.getChildCount());
		TextView first = list.getChildAt(0).findViewById(R.id.news_text);
		// The newest post is the first row, and its text must use one of the two phrasings.
		assertTrue(first.getText().toString(), first.getText().toString().matches(".* (trades at|slips to) .*"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Clicking a news item opens its web page, an address ending in a numeric id.
		Intent open = shadowOf(news).getNextStartedActivity();
		assertTrue(open.getDataString(), open.getDataString().matches("http://www\\.broker\\.example/news/\\d+"));

		shadowOf(news).clickMenuItem(R.id.news_request);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first item's label has the count as word 1 and a TimeUnit name as word 2; for 15
		// days, since is now minus 15 × 86,400,000 = 1,296,000,000 ms.
		String[] asked = shadowOf(dialog).getItems()[0].toString().split(" "); // "Last 15 days"
		long since = System.currentTimeMillis() - TimeUnit.valueOf(asked[2].toUpperCase()).toMillis(Long.parseLong(asked[1]));
		shadowOf(dialog).clickOnItem(0);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > count + 1));
		list.layout(0, 0, 480, 800);
		List<com.cybero.trader.model.NewsItem> items = AppHost.service.getTrader().getNewsItems();
		// Old news must not repeat items already shown, so every news id is unique.
		assertEquals(items.size(), new HashSet<>(items.stream().map(i -> i.getNewsId()).toList()).size());
		// The first item is later than the last, which means newest first.
		assertTrue(items.get(0).getTime().compareTo(items.get(items.size() - 1).getTime()) > 0);
		// the news shown are those of the span that the dialog's label names
		assertTrue(items.get(items.size() - 1).getTime().getTime() >= since);

		// The other menu items are checked by the intents they start, and exit takes the trader
		// offline.
		shadowOf(news).clickMenuItem(R.id.news_company);
		assertEquals(news.getString(R.string.url_company_news), shadowOf(news).getNextStartedActivity().getDataString());
		shadowOf(news).clickMenuItem(R.id.news_media);
		assertEquals(Intent.ACTION_VIEW, shadowOf(news).getNextStartedActivity().getAction());
		shadowOf(news).clickMenuItem(R.id.subscribe);
		assertEquals(NewsSubscribe.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		shadowOf(news).clickMenuItem(R.id.exit);
		assertTrue(AppHost.waitFor(() -> !AppHost.service.getTrader().isOnline()));
	}

	@Test
	public void newsChannelChangeSendsTheSubscribedSet() throws Exception {
		Activity news = openNews();
		shadowOf(news).clickMenuItem(R.id.subscribe);
		Activity subscribe = AppHost.follow(news);
		ListView list = subscribe.findViewById(R.id.subscribe_news_list);
		// The channel list fills later; three channels are expected.
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		CheckBox commodities = list.getChildAt(1).findViewById(R.id.subscribe_news_item);
		assertEquals("Commodities", commodities.getText().toString());
		commodities.performClick();
		// After clicking Commodities in row 1, the server must hold exactly channels 1 and 3, the
		// whole set the screen sends.
		assertTrue(AppHost.waitFor(() -> new HashSet<>(Arrays.asList(1, 3)).equals(AppHost.server.getNewsChannels())));
		// a recycled row shows its own channel
		View row = list.getAdapter().getView(2, list.getChildAt(0), list);
		assertEquals("Stocks", ((CheckBox) row.findViewById(R.id.subscribe_news_item)).getText().toString());
	}

	@Test
	public void signalsListShowsSubscribedSignalsAndAddOpensGroups() throws Exception {
		Activity signals = openSignals();
		ListView list = signals.findViewById(R.id.quotes_positions_list);
		// Rows are built straight from the adapter, and row 0 is the first signal, EURUSD.
		View row = list.getAdapter().getView(0, null, list);
		Signal eurusd = AppHost.service.getTrader().getDeltaData().getSignals().get(0);
		assertEquals(eurusd.displayName(), text(row, R.id.signal_name));
		// Both prices show as 1 followed by four decimals.
		assertTrue(text(row, R.id.signal_bid_price).matches("1\\.\\d{4}"));
		assertTrue(text(row, R.id.signal_ask_price).matches("1\\.\\d{4}"));
		assertEquals(eurusd.getSignalRow(), text(row, R.id.signal_info));
		String sber = AppHost.service.getTrader().getDeltaData().getSignals().get(1).displayName();
		// Passing a plain TextView as the convert view checks that the adapter builds a proper row
		// and does not reuse a view of the wrong kind.
		assertEquals(sber, text(list.getAdapter().getView(1, new TextView(signals), list), R.id.signal_name));
		// the alarm's more/less prices are kept in one type
		new ListItem(signals, eurusd).setMorePrice("150");
		// A more price set through one ListItem is read back by a new one for the same signal,
		// formatted by formatValue(150).
		assertEquals(eurusd.formatValue(150), new ListItem(signals, eurusd).getMorePrice());
		signals.findViewById(R.id.add_signal).performClick();
		assertEquals(SelectGroupSignals.class.getName(), shadowOf(signals).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickingASignalInItsGroupSubscribesIt() throws Exception {
		Activity signals = openSignals();
		signals.findViewById(R.id.add_signal).performClick();
		Activity groups = AppHost.follow(signals);
		ListView groupList = groups.findViewById(R.id.groups_instrument_list);
		assertTrue(AppHost.waitFor(() -> groupList.getAdapter().getCount() > 0));
		groupList.measure(480, 800);
		groupList.layout(0, 0, 480, 800);
		// The Metals row is found by its index among the signal group names, so the click does not
		// depend on group order.
		int metals = AppHost.service.getTrader().getSignalGroupsNames().indexOf("Metals");
		groupList.performItemClick(groupList.getChildAt(metals), metals, metals);
		Activity pick = AppHost.follow(groups);
		assertEquals(SelectSignals.class, pick.getClass());
		ListView list = pick.findViewById(R.id.instruments_list);
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null));
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		// The first instrument in Metals is GOLDcfd; one click subscribes it and the second
		// removes it.
		CheckBox gold = list.getChildAt(0).findViewById(R.id.instrument_check_box);
		gold.performClick();
		assertTrue(AppHost.waitFor(() -> names(AppHost.service.getTrader().getDeltaData().getSignals()).contains("GOLDcfd")));
		gold.performClick();
		assertTrue(AppHost.waitFor(() -> !names(AppHost.service.getTrader().getDeltaData().getSignals()).contains("GOLDcfd")));
	}

	@Test
	public void priceSignalRingsNotifiesAndDisarms() throws Exception {
		Activity signals = openSignals();
		ListView list = signals.findViewById(R.id.quotes_positions_list);
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity params = AppHost.follow(signals);
		assertEquals(SignalParams.class, params.getClass());
		Spinner mode = params.findViewById(R.id.dialog_signal_select_mode);
		// With mode 2, the values 2 and 1 are refused, and the interval error is shown in an
		// alert.
		mode.setSelection(2);
		// Lets the spinner's selection handler run before the fields are filled.
		AppHost.idle();
		((EditText) params.findViewById(R.id.signal_value_1)).setText("2");
		((EditText) params.findViewById(R.id.signal_value_2)).setText("1");
		params.findViewById(R.id.signal_save).performClick();
		assertEquals("неверный интервал", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((Spinner) params.findViewById(R.id.dialog_signal_select_params)).setSelection(0);
		// Mode 1 with the comma-written 0,5 and active checked sets an alarm for a bid above 0.5,
		// which the EURUSD bid of 1.xxxx already exceeds.
		mode.setSelection(1);
		AppHost.idle();
		((EditText) params.findViewById(R.id.signal_value_1)).setText("0,5");
		((CheckBox) params.findViewById(R.id.signal_active)).setChecked(true);
		params.findViewById(R.id.signal_save).performClick();
		// A valid save finishes the screen and returns to the signals list.
		assertTrue(params.isFinishing());
		Activity back = AppHost.follow(params);
		assertEquals(SignalsActivity.class, back.getClass());
		String alarm = "EURUSD: bid rose above 0.5";
		assertTrue(AppHost.waitFor(() -> alarm.equals(ShadowToast.getTextOfLatestToast())));
		// The alarm also set up a sound, counted by the media info provider.
		assertTrue(m_Rings.get() > 0);
		NotificationManager nm = (NotificationManager) back.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(alarm, shadowOf(n).getContentText().toString());
		assertEquals(SignalParams.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Firing disarms the alarm by storing false. The default of true makes a missing key fail
		// the check.
		assertFalse(back.getSharedPreferences("CybeRoPrefs", 0).getBoolean("Signal.check_active.EURUSD", true));
		// the notification's screen shows the disarmed signal as it is stored
		Activity reopened = Robolectric.buildActivity(SignalParams.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertFalse(((CheckBox) reopened.findViewById(R.id.signal_active)).isChecked());
	}

	@Test
	public void alarmOfASignalNewToTheClientFiresFromTheNetworkThread() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Before login, stateSignal.xml is written with USDRUR as its only instrument, so EURUSD
		// is not yet known to the client when its alarm is loaded.
		try (FileOutputStream o = app.openFileOutput("stateSignal.xml", 0)) {
			o.write(("<State><Instruments><Instrument name=\"USDRUR\" decimals=\"4\" lotSize=\"1\" group=\"Forex\" "
					+ "description=\"\" isObsolete=\"false\" isDeliverable=\"false\" displayName=\"USDRUR\"/></Instruments></State>").getBytes());
		}
		// Arms an EURUSD alarm in mode 0 with bid value 2; a bid of 1.xxxx lies below 2, so the
		// first quote fires it.
		app.getSharedPreferences("CybeRoPrefs", 0).edit().putBoolean("Signal.check_active.EURUSD", true)
				.putInt("Signal.Mode.EURUSD", 0).putString("Signal.BidValue1.EURUSD", "2").commit();
		AppHost.login("demo", "demo123", 0);
		assertTrue(AppHost.waitFor(() -> ShadowToast.showedToast("EURUSD: bid fell below 2")));
		// EURUSD itself still gets a bid once the alarm has fired.
		assertTrue(AppHost.waitFor(() -> AppHost.service.getTrader().find("EURUSD").getBid() > 0));
	}

	private static Activity openNews() throws Exception {
		Activity quotes = AppHost.login("demo", "demo123", 0);
		// The news and signals screens open from buttons inside the tool_bar_signal view.
		quotes.findViewById(R.id.tool_bar_signal).findViewById(R.id.news).performClick();
		return AppHost.follow(quotes);
	}

	private static Activity openSignals() throws Exception {
		Activity quotes = AppHost.login("demo", "demo123", 0);
		// The bid is awaited so the signal rows show prices when the screen opens.
		assertTrue(AppHost.waitFor(() -> AppHost.service.getTrader().find("EURUSD").getBid() > 0));
		quotes.findViewById(R.id.tool_bar_signal).findViewById(R.id.main).performClick();
		Activity signals = AppHost.follow(quotes);
		ListView list = signals.findViewById(R.id.quotes_positions_list);
		// Two subscribed signals are expected before the list is used.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2));
		return signals;
	}

	private static List<String> names(List<Signal> signals) {
		// Signal names, for contains checks on the subscribed set.
		return signals.stream().map(Signal::getName).toList();
	}

	private static String text(View row, int id) {
		// Asserts the view exists, so a row without it fails with a clear message rather than a
		// null dereference.
		TextView v = row.findViewById(id);
		assertNotNull(v);
		return v.getText().toString();
	}
}
