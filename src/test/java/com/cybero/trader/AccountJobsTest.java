/*
 * Drives the app's account screens end to end under Robolectric against a local stub trading
 * server. Each test logs in as the demo user, taps through screens as a user would, and checks
 * both the views and the state the server recorded. AppHost launches the app, follows started
 * activities and idles the looper. The private helpers here find toolbar parts, open screens from
 * a tap, the side bar or the menu, and read list texts and dialog messages. The Gallery provider
 * stands in for the picture store in the real-account form test.
 */
package com.cybero.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.cybero.trader.model.Account;
import com.cybero.trader.model.Instrument;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.ui.Balance;
import com.cybero.trader.ui.News;
import com.cybero.trader.ui.OpenAccount;
import com.cybero.trader.ui.PositionsQuotes;
import com.cybero.trader.ui.Replenish;
import com.cybero.trader.ui.SelectGroupInstruments;
import com.cybero.trader.ui.SelectInstruments;
import com.cybero.trader.ui.SignalsActivity;
import com.cybero.trader.ui.Transfer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Balance and accounts, the toolbar strip, transfer, demo deposit, instrument pickers, real-account form. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	/**
	 * The screen the login leads to, and the starting point of every test.
	 */
	private Activity quotes;
	/**
	 * The logged-in trader data from the service. Tests read its current account, instruments and
	 * toolbar choices back after acting on the screens.
	 */
	private Data data;

	@Before
	public void login() throws Exception {
		// A new server is started before each test and closed in stop(), so recorded balances and
		// forms do not carry from one test to the next.
		AppHost.startServers();
		// Module 0 selects the demo login.
		quotes = AppHost.login("demo", "demo123", 0);
		data = AppHost.service.getTrader();
		// Four children in the signal bar's flipper is taken as the sign that the login's account
		// data has arrived. waitFor gives up after thirty seconds, and then the assertion fails.
		assertTrue(AppHost.waitFor(() -> flipper(quotes, R.id.tool_bar_signal).getChildCount() == 4));
	}

	@After
	public void stop() {
		// Also closes the app's connection and joins its threads, so none of them touches the main
		// looper while Robolectric resets it.
		AppHost.stopServers();
	}

	@Test
	public void balanceSwitchesAccountAndChoosesToolbarFigures() throws Exception {
		// Tapping the toolbar's flipper opens the balance screen.
		Activity balance = open(quotes, flipper(quotes, R.id.tool_bar_signal));
		assertEquals(Balance.class, balance.getClass());
		Spinner spinner = balance.findViewById(R.id.balance_account_spinner);
		assertEquals(data.getCurrentAccount().getName(), spinner.getSelectedItem());
		// Selecting the second entry must switch the trader's current account. idle lets the
		// selection listener run before the account is read.
		spinner.setSelection(1);
		AppHost.idle();
		Account second = data.getCurrentAccount();
		assertEquals(spinner.getSelectedItem(), second.getName());
		// A trailing separator and its zeros are stripped, so "5000.00" and "5000,0" both compare
		// equal to "5000".
		assertEquals("5000", text(balance, R.id.balance_inputing_balance).replaceAll("[.,]0+$", ""));

		int[] boxes = { R.id.balance_view_account, R.id.balance_view_balance, R.id.balance_view_profit,
				R.id.balance_available_funds_checkbox };
		// Every box is unchecked in turn. The test expects the last one to refuse, staying checked
		// and showing the balance toast, because some figure must remain.
		for (int id : boxes)
			((CheckBox) balance.findViewById(id)).setChecked(false);
		assertTrue(((CheckBox) balance.findViewById(boxes[3])).isChecked());
		assertEquals(balance.getString(R.string.row_list_balance), ShadowToast.getTextOfLatestToast());
		((CheckBox) balance.findViewById(boxes[3])).setChecked(false);
		// A second attempt on the last checked box must fail the same way.
		assertTrue("the last figure stays on", ((CheckBox) balance.findViewById(boxes[3])).isChecked());
		ViewFlipper strip = flipper(balance, R.id.tool_bar);
		// With only available funds chosen, the strip must hold exactly one child, and that child
		// must have id 3.
		assertEquals(1, strip.getChildCount());
		assertEquals(3, strip.getChildAt(0).getId());
		ToolBarData shown = data.getToolBarData();
		assertFalse(shown.showName || shown.showBalance || shown.showProfit);
		assertTrue(shown.showFunds);
		// Saving the picture needs the NATIVE graphics mode set on this class.
		AppHost.shot(balance, "target/balance.png");
	}

	@Test
	public void toolbarStripRotatesFiguresAndOpensScreens() throws Exception {
		ViewFlipper strip = flipper(quotes, R.id.tool_bar_signal);
		// Flipping must already be running right after login.
		assertTrue(strip.isFlipping());
		View shown = strip.getCurrentView();
		// Moving the main looper's clock five seconds ahead must bring another child to the front.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotEquals(shown, strip.getCurrentView());
		assertEquals(News.class, open(quotes, icon(quotes, R.id.tool_bar_signal, R.id.news)).getClass());
		assertEquals(SignalsActivity.class, open(quotes, icon(quotes, R.id.tool_bar_signal, R.id.main)).getClass());
		Activity balance = open(quotes, strip);
		assertEquals(PositionsQuotes.class, open(balance, icon(balance, R.id.tool_bar, R.id.main)).getClass());
		Activity news = open(balance, icon(balance, R.id.tool_bar, R.id.news));
		icon(news, R.id.tool_bar, R.id.news).performClick();
		// On the news screen, its own news icon must hand off to an outside viewer with
		// ACTION_VIEW instead of opening another screen.
		assertEquals(Intent.ACTION_VIEW, shadowOf(news).getNextStartedActivity().getAction());
		balance.findViewById(R.id.balance_button_replenish).performClick();
		// follow starts whatever the balance screen asked for last, here the replenish screen.
		Activity replenish = AppHost.follow(balance);
		assertEquals(PositionList.class, open(replenish, icon(replenish, R.id.tool_bar, R.id.positions)).getClass());
	}

	@Test
	public void transferMovesMoneyBetweenOwnAccounts() throws Exception {
		Activity balance = open(quotes, flipper(quotes, R.id.tool_bar_signal));
		balance.findViewById(R.id.balance_button_transfer).performClick();
		Activity transfer = AppHost.follow(balance);
		assertEquals(Transfer.class, transfer.getClass());
		// Pausing and resuming must not list the accounts twice, so the spinner must still hold
		// two entries.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(transfer);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(transfer);
		AppHost.idle();
		assertEquals("accounts listed once after a resume", 2, ((Spinner) transfer.findViewById(R.id.balance_transfer_spinner_in)).getCount());
		((Spinner) transfer.findViewById(R.id.balance_transfer_spinner_out)).setSelection(0);
		((Spinner) transfer.findViewById(R.id.balance_transfer_spinner_in)).setSelection(1);
		AppHost.idle();
		// Sending with an empty amount must raise the numeric-value error dialog.
		transfer.findViewById(R.id.transfer_button).performClick();
		assertEquals(transfer.getString(R.string.error_num_value), message());
		// The balance texts are read before sending, so that the last wait can check that both of
		// them change.
		String from = text(transfer, R.id.balance_transfer_balance_output);
		String to = text(transfer, R.id.balance_transfer_balance_input);
		((EditText) transfer.findViewById(R.id.balance_transfer_editbox)).setText("100");
		transfer.findViewById(R.id.transfer_button).performClick();
		// The dialog reports the transfer as a message starting with "Переведено 100".
		assertTrue(AppHost.waitFor(() -> message() != null && message().startsWith("Переведено 100")));
		// The server's record for account 1001 must read exactly 100 in slot 2, with a delta of
		// zero.
		assertEquals(100, AppHost.server.balance(1001)[2], 0);
		assertTrue(AppHost.waitFor(() -> !from.equals(text(transfer, R.id.balance_transfer_balance_output))
				&& !to.equals(text(transfer, R.id.balance_transfer_balance_input))));
	}

	@Test
	public void demoDepositTopsUpTheChosenAccount() throws Exception {
		Activity balance = open(quotes, flipper(quotes, R.id.tool_bar_signal));
		// The demo login must show the replenish button.
		assertEquals(View.VISIBLE, balance.findViewById(R.id.balance_button_replenish).getVisibility());
		balance.findViewById(R.id.balance_button_replenish).performClick();
		Activity replenish = AppHost.follow(balance);
		assertEquals(Replenish.class, replenish.getClass());
		((Spinner) replenish.findViewById(R.id.balance_replenish_spinner)).setSelection(1);
		AppHost.idle();
		// The funds text is read for the second account before the deposit, so a change can be
		// detected afterwards.
		String funds = text(replenish, R.id.balance_replenish_balance);
		((EditText) replenish.findViewById(R.id.balance_replenish_sum)).setText("250");
		replenish.findViewById(R.id.balance_replenish_button).performClick();
		assertTrue(AppHost.waitFor(() -> message() != null && message().contains("250")));
		// The server's record for account 1002 must read exactly 250 in slot 1.
		assertEquals(250, AppHost.server.balance(1002)[1], 0);
		assertTrue(AppHost.waitFor(() -> !funds.equals(text(replenish, R.id.balance_replenish_balance))));
	}

	@Test
	public void pickedInstrumentsShowOnQuotes() throws Exception {
		Activity groups = instrumentPicker(quotes);
		ListView list = groups.findViewById(R.id.groups_instrument_list);
		// The picker must list one row per group the server offers.
		assertEquals(AppHost.server.instrumentGroups().size(), list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Activity instruments = AppHost.follow(groups);
		assertEquals(SelectInstruments.class, instruments.getClass());
		// The first instrument of the first group must start checked; unchecking it drops it from
		// the quotes.
		CheckBox box = firstBox(instruments.findViewById(R.id.instruments_list));
		assertTrue(box.isChecked());
		box.setChecked(false);
		String picked = box.getText().toString();
		// Finds the symbol behind the unchecked label and a still-subscribed name. If several are
		// subscribed, other ends up as the last one met.
		String symbol = null, other = null;
		for (Instrument i : data.getInstruments())
			if (i.displayName().equals(picked))
				symbol = i.getName();
			else if (i.isSubscribed())
				other = i.displayName();
		// Copied into a final local so that the lambda below can capture it.
		String kept = other;
		Activity shown = sideBar(instruments, R.string.sidebar_quotes);
		assertTrue(AppHost.waitFor(() -> texts(shown.findViewById(R.id.quotes_positions_list)).contains(kept)));
		// No wait is needed here: by the time the kept name shows, the dropped one must already be
		// gone.
		assertFalse(texts(shown.findViewById(R.id.quotes_positions_list)).contains(picked));
		// Takes the first three letters of the symbol, upper-cased, and searches with them
		// lower-cased, so the search must ignore case. This fails if the symbol was not found or
		// is shorter than three letters.
		String prefix = symbol.substring(0, 3).toUpperCase();
		groups = instrumentPicker(shown);
		list = groups.findViewById(R.id.groups_instrument_list);
		((EditText) groups.findViewById(R.id.search_name)).setText(prefix.toLowerCase());
		// The expected count is every server instrument name, across all groups, that starts with
		// the prefix. A search therefore lists instruments, not groups.
		assertEquals(AppHost.server.instrumentGroups().values().stream().flatMap(List::stream)
				.filter(n -> n.startsWith(prefix)).count(), list.getAdapter().getCount());
		// The first search result must be unchecked; checking it must bring the picked instrument
		// back on the quotes screen.
		box = firstBox(list);
		assertFalse(box.isChecked());
		box.setChecked(true);
		Activity again = sideBar(groups, R.string.sidebar_quotes);
		assertTrue(AppHost.waitFor(() -> texts(again.findViewById(R.id.quotes_positions_list)).contains(picked)));
	}

	@Test
	public void realAccountFormGoesToServerAndMail() throws Exception {
		// Only this test starts the HTTP stubs, which the form's sending goes through.
		AppHost.startHttp();
		Activity form = sideBar(quotes, R.string.sidebar_open_account);
		assertEquals(OpenAccount.class, form.getClass());
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		int[] photos = { R.id.ButtonView1, R.id.ButtonView2, R.id.ButtonView3 };
		for (int i = 0; i < 3; i++) {
			form.findViewById(photos[i]).performClick();
			shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://gallery/" + i)));
		}
		((EditText) form.findViewById(R.id.editName)).setText("Ivan");
		((EditText) form.findViewById(R.id.editFamily)).setText("Petrov");
		((EditText) form.findViewById(R.id.editPhone)).setText("+7 900 000");
		((EditText) form.findViewById(R.id.editMail)).setText("ivan@example.com");
		// Clears earlier starts, so that the next started activity checked below is the mail
		// intent.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The stubs are held across the click, and release must return true, which the test reads
		// as the click having waited for the online probe.
		AppHost.http.hold();
		form.findViewById(R.id.send_open_account).performClick();
		assertTrue("the click waited for the online probe", AppHost.http.release());
		assertTrue(AppHost.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null));
		Intent mail = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		// The first recipient must be the app's text8 string.
		assertEquals(form.getString(R.string.text8), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		List<String> attached = new ArrayList<>();
		for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM))
			attached.add(uri.getPath());
		// Gallery gives /mnt/sdcard/doc0.png, and the attachment must read /sdcard/doc0.png. Row
		// 2's /storage/emulated/0/doc2.png must pass unchanged, so only the /mnt prefix is
		// expected to be rewritten.
		assertEquals(List.of("/sdcard/doc0.png", "/sdcard/doc1.png", "/storage/emulated/0/doc2.png"), attached);
		assertTrue(AppHost.waitFor(() -> !AppHost.server.getRealForms().isEmpty()));
		String xml = AppHost.server.getRealForms().get(0);
		// The name must be sent as family name then given name, "Petrov Ivan".
		assertTrue(xml, xml.contains("<name>Petrov Ivan</name>") && xml.contains("+7 900 000")
				&& xml.contains("ivan@example.com"));

		// a picture whose provider gives no file path leaves its slot without one
		form.findViewById(photos[0]).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/nopath")));
		form.findViewById(R.id.send_open_account).performClick();
		assertTrue(AppHost.waitFor(() -> form.getString(R.string.foto_nofound).equals(ShadowToast.getTextOfLatestToast())));
		// with the service gone, sending tells of no connection
		for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())
			if (c.getClass().getEnclosingClass() == OpenAccount.class)
				c.onServiceDisconnected(new ComponentName(form, MainService.class));
		// Sending after the service connection is reported lost must show the no-connection toast.
		form.findViewById(R.id.send_open_account).performClick();
		assertTrue(AppHost.waitFor(() -> form.getString(R.string.err_connection_da).equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The gallery: one picture per uri, stored under a path as the media store gives it. */
	public static class Gallery extends ContentProvider {
		/**
		 * Writes one 20x20 PNG into the cache directory the first time it is needed; every uri
		 * then opens this same file.
		 */
		private File picture() throws Exception {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.png");
			if (!f.exists())
				try (FileOutputStream o = new FileOutputStream(f)) {
					Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
				}
			return f;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				// Robolectric on Java 17 cannot close a descriptor (java.io is not open to it): this one stays open.
				return new ParcelFileDescriptor(ParcelFileDescriptor.open(picture(), ParcelFileDescriptor.MODE_READ_ONLY)) {
					@Override
					public void close() {
					}
				};
			} catch (Exception e) {
				// Wrapped unchecked because openFile cannot declare checked exceptions here.
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The last path segment picks the row: "2" gets /storage/emulated/0, any other name
			// gets /mnt/sdcard, so "0" yields /mnt/sdcard/doc0.png.
			String name = uri.getLastPathSegment();
			if (name.equals("nopath"))
				return null;
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { (name.equals("2") ? "/storage/emulated/0" : "/mnt/sdcard") + "/doc" + name + ".png" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Each bar's flipper has the same id, so the bar's id is looked up first to reach the right
	 * one.
	 */
	private static ViewFlipper flipper(Activity a, int bar) {
		return a.findViewById(bar).findViewById(R.id.flipper);
	}

	private static View icon(Activity a, int bar, int icon) {
		return a.findViewById(bar).findViewById(icon);
	}

	/** Taps the view and starts the screen the tap asked for. */
	private static Activity open(Activity from, View tap) throws Exception {
		// Clears earlier starts, so that follow sees only what this tap started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		tap.performClick();
		return AppHost.follow(from);
	}

	/** Picks the side-bar item with the given label. */
	private static Activity sideBar(Activity from, int label) throws Exception {
		// Takes the drawer as the content view's first child and its item list as the drawer's
		// second child; this depends on that exact layout order.
		ViewGroup drawer = (ViewGroup) ((ViewGroup) from.findViewById(android.R.id.content)).getChildAt(0);
		ListView items = (ListView) drawer.getChildAt(1);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Clicks every entry whose text equals the label. If none matches, follow finds no started
		// activity.
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (from.getString(label).equals(items.getAdapter().getItem(i)))
				items.performItemClick(null, i, i);
		return AppHost.follow(from);
	}

	private static Activity instrumentPicker(Activity quotes) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The instruments menu item must open the group picker.
		shadowOf(quotes).clickMenuItem(R.id.instruments);
		Activity groups = AppHost.follow(quotes);
		assertEquals(SelectGroupInstruments.class, groups.getClass());
		return groups;
	}

	private static CheckBox firstBox(ListView rows) {
		// Builds row 0 anew from the adapter instead of reading the on-screen row, so the checkbox
		// shows the adapter's current state. The list must not be empty.
		return rows.getAdapter().getView(0, null, rows).findViewById(R.id.instrument_check_box);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when there is no dialog yet or the dialog has no message; callers check for
		// null before comparing.
		return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}

	/** The texts of the list's rows. */
	private static List<String> texts(ListView list) {
		List<String> out = new ArrayList<>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			collect(adapter.getView(i, null, list), out);
		return out;
	}

	/**
	 * A depth-first walk that does not search below a TextView. CheckBox extends TextView, so an
	 * instrument row's label is counted too.
	 */
	private static void collect(View v, List<String> out) {
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
