package com.cybero.trader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cybero.trader.charts.ChartActivity;
import com.cybero.trader.ui.Balance;
import com.cybero.trader.ui.CoinList;
import com.cybero.trader.ui.Deals;
import com.cybero.trader.ui.News;
import com.cybero.trader.ui.OpenAccount;
import com.cybero.trader.ui.OrderActivity;
import com.cybero.trader.ui.PositionsQuotes;
import com.cybero.trader.ui.SelectGroupInstruments;
import com.cybero.trader.ui.SignalsActivity;

/**
 * Base of the application's screens: the action bar, the side bar with the main sections, the
 * message and input-error dialogs, and the new-version notice.
 */
public class ActivityEx extends Activity {

	/** The one open dialog of the screen, if any. */
	protected AlertDialog alert;

	/** The side bar's toggle in the action bar; null on screens without a side bar. */
	protected ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout m_DrawerLayout;

	/** The version last announced to the user, so that it is told only once. */
	private static String m_AnnouncedVersion;

	/** Side-bar sections: label and screen; the last item (Exit) has no screen. */
	private static final int[] SIDEBAR_LABELS = {
		R.string.sidebar_quotes, R.string.sidebar_positions, R.string.sidebar_orders,
		R.string.sidebar_deals, R.string.sidebar_balance, R.string.sidebar_chart,
		R.string.sidebar_news, R.string.sidebar_signals, R.string.sidebar_instruments,
		R.string.sidebar_coins, R.string.sidebar_open_account, R.string.sidebar_exit };
	private static final Class<?>[] SIDEBAR_SCREENS = {
		PositionsQuotes.class, PositionList.class, OrderActivity.class,
		Deals.class, Balance.class, ChartActivity.class,
		News.class, SignalsActivity.class, SelectGroupInstruments.class,
		CoinList.class, OpenAccount.class, null };

	/**
	 * Sets up the action bar: title and icon shown. Screens without an action bar (dialog themes)
	 * are left as they are.
	 */
	public void customizeActionBar() {
		ActionBar bar = getActionBar();
		if (bar == null)
			return;
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
	}

	/**
	 * Puts the content view into a side bar listing the main sections; the action bar's home
	 * button opens it.
	 */
	public void initSideBar() {
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		if (root == null || m_DrawerLayout != null)
			return;
		View content = root.getChildCount() > 0 ? root.getChildAt(0) : null;
		m_DrawerLayout = new DrawerLayout(this);
		if (content != null) {
			root.removeView(content);
			m_DrawerLayout.addView(content, new DrawerLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		ListView list = new ListView(this);
		list.setBackgroundColor(0xFFF2F2F2);
		String[] labels = new String[SIDEBAR_LABELS.length];
		for (int i = 0; i < labels.length; i++)
			labels[i] = getString(SIDEBAR_LABELS[i]);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_DrawerLayout.closeDrawer(Gravity.START);
				Class<?> screen = SIDEBAR_SCREENS[position];
				if (screen == null)
					exitApplication();
				else if (screen != ActivityEx.this.getClass())
					runActivity(ActivityEx.this, screen);
			}
		});
		int width = (int) (240 * getResources().getDisplayMetrics().density);
		m_DrawerLayout.addView(list, new DrawerLayout.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
		root.addView(m_DrawerLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mDrawerToggle = new ActionBarDrawerToggle(this, m_DrawerLayout,
				R.string.sidebar_open, R.string.sidebar_close);
		m_DrawerLayout.addDrawerListener(mDrawerToggle);
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeButtonEnabled(true);
		}
		mDrawerToggle.syncState();
	}

	/** Starts screen cls, bringing it to the front when it is already open. */
	public void runActivity(Context ctx, Class<?> cls) {
		Intent intent = new Intent(ctx, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (!(ctx instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/** A message with an OK button; the caller shows it. msg may be null. */
	public AlertDialog createDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}

	/**
	 * An input error: the message with an OK button; on closing, the field v (when given) gets the
	 * focus back.
	 */
	public AlertDialog createDialog(CharSequence msg, final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.input_error_title);
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		if (v != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface d) {
					v.requestFocus();
				}
			});
		}
		return dialog;
	}

	/** Tells the user, once, that version newVersion of the application is available. */
	public void onNewVersionAvailable(String newVersion) {
		if (newVersion == null || isFinishing() || newVersion.equals(m_AnnouncedVersion))
			return;
		m_AnnouncedVersion = newVersion;
		createDialog(getString(R.string.new_version_available, newVersion)).show();
	}

	/**
	 * The side bar's Exit, as the screens' Exit menu items do it: closes the connection, stops
	 * the service and goes to the home screen.
	 */
	private void exitApplication() {
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				((MainService.LocalBinder) service).getService().closeConnection();
				unbindService(this);
				leave();
			}

			public void onServiceDisconnected(ComponentName className) {
			}
		};
		if (!bindService(new Intent(this, MainService.class), connection, 0))
			leave();
	}

	private void leave() {
		stopService(new Intent(this, MainService.class));
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		super.finish();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	/** The field's number, or {@code fallback} when its text is empty or not a whole number. */
	protected static int parseIntOr(EditText field, int fallback) {
		try {
			return Integer.parseInt(field.getText().toString());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The field's number, or {@code fallback} when its text is empty or not a number. */
	protected static float parseFloatOr(EditText field, float fallback) {
		try {
			return Float.parseFloat(field.getText().toString());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
