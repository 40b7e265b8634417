/*
 * Robolectric tests that drive the login screen, the side bar, notifications, logs and the about
 * screen by clicks, against the trading and HTTP servers that AppHost runs. Servers are started
 * before each test and stopped after it. The app's preferences are changed inside some tests, and
 * the demo server address is put back once its case is done. Most tests reach the quotes screen
 * through AppHost.login. The login tests instead build the path with AppHost.launch and follow,
 * then poll with AppHost.waitFor until the later result shows. Small helpers fill the login form,
 * read texts, find a notification's text by id and pump the main looper for a set time.
 */
package com.cybero.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.cybero.trader.charts.ChartActivity;
import com.cybero.trader.ui.AboutCompany;
import com.cybero.trader.ui.Balance;
import com.cybero.trader.ui.CoinList;
import com.cybero.trader.ui.Connection;
import com.cybero.trader.ui.Deals;
import com.cybero.trader.ui.Logs;
import com.cybero.trader.ui.News;
import com.cybero.trader.ui.OpenAccount;
import com.cybero.trader.ui.OrderActivity;
import com.cybero.trader.ui.PositionsQuotes;
import com.cybero.trader.ui.SelectGroupInstruments;
import com.cybero.trader.ui.SignalsActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.TradingServer;

/** The login screen and the app's frame (side bar, notices, logs, about) against the stand-in servers. */
@RunWith(AppTestRunner.class)
public class FrameJobsTest {

	/**
	 * Robolectric's application, used for string resources, preferences and shadow checks on
	 * started activities and stopped services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void servers() throws Exception {
		// Runs before each test; newVersionIsToldOnce stops these servers and starts its own
		// trading server instead.
		AppHost.startServers();
	}

	@After
	public void stop() {
		// JUnit runs this after each test, failed or not, so servers are shut between tests.
		AppHost.stopServers();
	}

	@Test
	public void loginShowsEachRefusalOffersSettingsAndRemembersCredentials() throws Exception {
		// Starts the app service first, then follows the launched activity to the connection
		// screen it opens.
		AppHost.startService();
		Activity connection = AppHost.follow(AppHost.launch());
		// Each row holds a login, a password and the string resource of the toast expected. The
		// last row has valid demo credentials and is refused only because the loop raises the
		// server's minimum version for it.
		Object[][] refusals = { { "demo", "wrong", R.string.error_login }, { "blocked", "blocked123", R.string.error_account_blocked },
				{ "expired", "expired123", R.string.error_trial }, { "demo", "demo123", R.string.error_invalid_terminal } };
		for (Object[] r : refusals) {
			// Only the version row sets a minimum of 9.0; null clears it, so the other rows are
			// refused for their credentials alone.
			AppHost.server.setMinimumVersion(r[2].equals(R.string.error_invalid_terminal) ? "9.0" : null);
			String text = app.getString((Integer) r[2]);
			connect(connection, (String) r[0], (String) r[1]);
			// The expected text is the failure message, so a timed-out wait names the refusal that
			// never became the latest toast.
			assertTrue(text, AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
		}
		// Cleared so the later logins in this test are not refused for version.
		AppHost.server.setMinimumVersion(null);

		// The old address is kept so it can be put back after the unreachable-server case.
		String address = prefs().getString("demo_server_address", null);
		// Points the demo server at port 1 on the loopback address, where the test expects the
		// connection to fail and the dialog that points to settings to appear.
		prefs().edit().putString("demo_server_address", "127.0.0.1:1").commit();
		connect(connection, "demo", "demo123");
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.gotosettings)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		// Put back before the successful login below; commit writes synchronously, so the next
		// connect reads the restored address.
		prefs().edit().putString("demo_server_address", address).commit();

		// Drops activities queued by earlier attempts, so the check below sees only the start
		// caused by this login.
		shadowOf(app).clearNextStartedActivities();
		connect(connection, "demo", "demo123");
		assertTrue(AppHost.waitFor(() -> shadowOf(connection).peekNextStartedActivity() != null));
		assertEquals(PositionsQuotes.class.getName(), shadowOf(connection).getNextStartedActivity().getComponent().getClassName());
		// The demo login yields two accounts, while a registered demo account yields one.
		assertEquals(2, AppHost.service.getTrader().getAccounts().size());
		// The progress dialog may already be gone, so every dialog shown so far is searched rather
		// than only the latest.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
				&& app.getString(R.string.connectionProgress).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));

		// A fresh connection screen must prefill the last successful credentials, which shows they
		// were stored.
		Activity again = Robolectric.buildActivity(Connection.class).setup().get();
		AppHost.idle();
		assertEquals("demo", text(again, R.id.dialog_connection_username_edit));
		assertEquals("demo123", text(again, R.id.dialog_connection_password_edit));
	}

	@Test
	public void demoLoginNearItsEndShowsDaysLeft() throws Exception {
		// The third argument is the server kind passed to AppHost.login; these tests pass 0 with
		// demo logins and 1 with the real login.
		Activity quotes = AppHost.login("demo", "demo123", 0);
		assertEquals(PositionsQuotes.class, quotes.getClass());
		// Expects the toast formatted from demo_5 with the number 5 of days left.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.demo_5, 5)));
	}

	@Test
	public void demoRegistrationLogsInWithTheReturnedPassword() throws Exception {
		// The HTTP server serves the site that the register button calls before the app logs in.
		AppHost.startHttp();
		AppHost.startService();
		Activity connection = AppHost.follow(AppHost.launch());
		shadowOf(app).clearNextStartedActivities();
		// hold keeps the site's reply back; the check on release then shows, as its message says,
		// that the click waited for the site.
		AppHost.http.hold();
		connection.findViewById(R.id.dialog_register_button).performClick();
		assertTrue("the click waited for the site", AppHost.http.release());
		assertTrue(AppHost.waitFor(() -> shadowOf(connection).peekNextStartedActivity() != null));
		assertEquals(PositionsQuotes.class.getName(), shadowOf(connection).getNextStartedActivity().getComponent().getClassName());
		// The registered login kept under LoginD1 must equal the one last used to log in, kept
		// under Login.
		SharedPreferences settings = app.getSharedPreferences("CybeRoPrefs", Context.MODE_PRIVATE);
		assertEquals(settings.getString("LoginD1", null), settings.getString("Login", null));
		assertEquals(1, AppHost.service.getTrader().getAccounts().size());
	}

	@Test
	public void openRealAccountOpensTheSite() throws Exception {
		AppHost.startService();
		Activity connection = AppHost.follow(AppHost.launch());
		connection.findViewById(R.id.btn_open_real_account).performClick();
		// Opening a real account starts a browser view intent, not a screen of the app.
		Intent browser = shadowOf(connection).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(app.getString(R.string.url_open_real_account), browser.getDataString());
	}

	@Test
	public void sideBarOpensEachScreenAndExitLeaves() throws Exception {
		Activity quotes = AppHost.login("demo", "demo123", 0);
		ViewGroup root = quotes.findViewById(android.R.id.content);
		// The side bar list is the second child of the content's first view, so this lookup
		// depends on that layout order.
		ListView list = (ListView) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
		// Screens in side-bar order. Item 0 is the quotes screen already shown, so the loop starts
		// at 1.
		Class<?>[] screens = { PositionsQuotes.class, PositionList.class, OrderActivity.class, Deals.class, Balance.class,
				ChartActivity.class, News.class, SignalsActivity.class, SelectGroupInstruments.class, CoinList.class,
				OpenAccount.class };
		for (int i = 1; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			Activity screen = AppHost.follow(quotes);
			// The item's label is the failure message, so a mismatch names the entry.
			assertEquals(list.getItemAtPosition(i).toString(), screens[i], screen.getClass());
		}
		// The item after the last screen is exit. It stops MainService, sends the user home,
		// finishes the activity and takes the trader offline.
		list.performItemClick(null, screens.length, screens.length);
		AppHost.idle();
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(quotes).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(quotes.isFinishing());
		assertFalse(AppHost.service.getTrader().isOnline());
	}

	@Test
	public void newVersionIsToldOnce() throws Exception {
		AppHost.stopServers();
		// a version not told before: the app tells each one once a run, and surefire may rerun this test
		String version = "1." + System.nanoTime();
		// The demo address preference is then pointed at whatever port getPort reports.
		AppHost.server = new TradingServer(0, version);
		prefs().edit().putString("demo_server_address", "127.0.0.1:" + AppHost.server.getPort()).commit();
		String told = app.getString(R.string.new_version_available, version);
		// Counts, over every dialog shown so far, the alert dialogs whose message is the
		// new-version text.
		java.util.function.LongSupplier shown = () -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& told.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
		AppHost.login("demo", "demo123", 0);
		assertTrue(AppHost.waitFor(() -> shown.getAsLong() == 1));
		AppHost.login("demo", "demo123", 0);
		// A second login gets two seconds of looper time to show a repeat; the count must still be
		// 1.
		settle(2000);
		assertEquals(1, shown.getAsLong());
	}

	@Test
	public void serviceNotifiesStatusTextsAndAutoCrm() throws Exception {
		AppHost.login("demo", "demo123", 0);
		// Notification id 0 carries the connection status, and id 1 the latest server message.
		assertTrue(AppHost.waitFor(() -> "on-line".equals(notice(0))));
		AppHost.server.sendText("demo", "Dealer: markets close early");
		assertTrue(AppHost.waitFor(() -> "Dealer: markets close early".equals(notice(1))));
		// The auto-CRM message sent with 6 must show in notification 1 as the crm_low_activity
		// text.
		AppHost.server.sendAutoCrm("demo", 6);
		String crm = app.getString(R.string.crm_low_activity);
		assertTrue(AppHost.waitFor(() -> crm.equals(notice(1))));
		Intent open = null;
		// Takes the content intent of notification 1 so the message screen it would open can be
		// built from it.
		for (android.service.notification.StatusBarNotification n : notifications().getActiveNotifications())
			if (n.getId() == 1)
				open = shadowOf(n.getNotification().contentIntent).getSavedIntent();
		Activity message = Robolectric.buildActivity(GcmMessageActivity.class, open).setup().get();
		// The first child of the content root's first view holds the message text.
		TextView shown = (TextView) ((ViewGroup) ((ViewGroup) message.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(crm, shown.getText().toString());
		// A close from the client side must also turn the status notification to off-line.
		AppHost.service.closeConnection();
		assertTrue(AppHost.waitFor(() -> "off-line".equals(notice(0))));
	}

	@Test
	public void pushTokenIsSentOncePerServerKind() throws Exception {
		// Running the registration service once stores a push token in CybeRoPrefs under
		// GCM_TOKEN.
		Robolectric.buildIntentService(RegistrationIntentService.class).handleIntent();
		SharedPreferences settings = app.getSharedPreferences("CybeRoPrefs", Context.MODE_PRIVATE);
		String token = settings.getString("GCM_TOKEN", null);
		assertNotNull(token);
		AppHost.login("demo", "demo123", 0);
		// Sending the token sets one flag per server kind; the real flag stays false until a real
		// login.
		assertTrue(AppHost.waitFor(() -> settings.getBoolean("sentTokenToDemo", false)));
		assertEquals(token, AppHost.server.getPushTokens().get("demo"));
		assertFalse(settings.getBoolean("sentTokenToReal", false));
		// The real login sends the same token again, because the demo flag does not cover the real
		// server.
		AppHost.login("real", "real123", 1);
		assertTrue(AppHost.waitFor(() -> token.equals(AppHost.server.getPushTokens().get("real"))));
	}

	@Test
	public void logsListTheServerTextsWithTime() throws Exception {
		Activity quotes = AppHost.login("demo", "demo123", 0);
		AppHost.server.sendText("demo", "Dealer: hello");
		// Waits until the text is in the trader's logs before the screen opens, so its list is not
		// built empty.
		assertTrue(AppHost.waitFor(() -> !AppHost.service.getTrader().getLogs().isEmpty()));
		shadowOf(quotes).clickMenuItem(R.id.logs);
		Activity logs = AppHost.follow(quotes);
		assertEquals(Logs.class, logs.getClass());
		ListView list = logs.findViewById(R.id.logs_list);
		// Builds row 0 straight from the adapter, which needs no layout pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Dealer: hello", ((TextView) row.findViewById(R.id.log_text)).getText().toString());
		// The exact time varies, so only two digits, a colon and two digits are looked for.
		assertTrue(((TextView) row.findViewById(R.id.log_date)).getText().toString().matches(".*\\d\\d:\\d\\d.*"));
	}

	@Test
	public void aboutOpensFromTheLogoAndItsLinkOpensTheBrowser() throws Exception {
		AppHost.startService();
		Activity connection = AppHost.follow(AppHost.launch());
		// Tapping the logo on the connection screen opens the about screen.
		connection.findViewById(R.id.logo).performClick();
		Activity about = AppHost.follow(connection);
		assertEquals(AboutCompany.class, about.getClass());
		about.findViewById(R.id.company_link).performClick();
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.broker-global.example/", browser.getDataString());
	}

	private SharedPreferences prefs() {
		// Default preferences hold the server addresses, while CybeRoPrefs holds the login, the
		// token flags and signal settings.
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Fills the login form and clicks connect. The result comes later, so callers wait for a
	 * toast, a dialog or a started activity.
	 */
	private static void connect(Activity connection, String login, String password) {
		((EditText) connection.findViewById(R.id.dialog_connection_username_edit)).setText(login);
		((EditText) connection.findViewById(R.id.dialog_connection_password_edit)).setText(password);
		connection.findViewById(R.id.dialog_connection_connect_button).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The text of the app's notification with this id, or null. */
	private String notice(int id) {
		// Returns null when no active notification has the id or its EXTRA_TEXT is unset, so a
		// waitFor comparing with it just keeps polling.
		for (android.service.notification.StatusBarNotification n : notifications().getActiveNotifications())
			if (n.getId() == id) {
				CharSequence text = n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
				return text == null ? null : text.toString();
			}
		return null;
	}

	/**
	 * Pumps the main looper about every 20 ms until ms milliseconds pass, so late work can show;
	 * settle(2000) runs roughly 100 rounds.
	 */
	private static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			AppHost.idle();
			Thread.sleep(20);
		}
	}
}
