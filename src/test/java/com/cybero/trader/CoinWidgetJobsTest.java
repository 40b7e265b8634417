package com.cybero.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.cybero.trader.ui.CoinList;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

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
		return (TraderApp) RuntimeEnvironment.getApplication();
	}

	/** Like AppHost.follow, but keeps the controller so that the screen can be closed. */
	private static ActivityController<? extends Activity> follow(Activity from) throws Exception {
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
		assertTrue(AppHost.waitFor(() -> app().getCoins().size() == 3
				&& app().getCoins().stream().allMatch(c -> c.getThumbnailBitmap() != null)));
		return list;
	}

	private static void layout(Activity a) {
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** Each row as "name price club buy-back". */
	private static List<String> rows(Activity list) {
		layout(list);
		RecyclerView rv = list.findViewById(R.id.new_coin_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			rows.add(text(row, R.id.coin_name) + " " + text(row, R.id.coin_price) + " "
					+ text(row, R.id.coin_price_club) + " " + text(row, R.id.coin_price_back));
		}
		return rows;
	}

	/** Long-presses the row at index from and drags it down over the next rows to index to. */
	private static void drag(Activity list, int from, int to) {
		RecyclerView rv = list.findViewById(R.id.new_coin_list);
		View row = rv.getChildAt(from);
		float x = 100, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = from; i < to; i++) {
			y += row.getHeight() + 1;
			rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			layout(list);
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
		assertEquals(List.of("Георгий Победоносец 6300.00 6100.00 5900.00", "Кленовый лист 2500.00 2400.00 2100.00",
				"Соболь 4200.00 4000.00 -"), rows(list));
		shadowOf(list).clickMenuItem(R.id.bypricedown);
		assertEquals("Соболь", rows(list).get(1).split(" ")[0]);
		drag(list, 0, 2);
		List<String> dragged = rows(list);
		assertTrue(dragged.get(2).startsWith("Георгий"));
		c.pause().stop().destroy();
		assertEquals("102,103,101", list.getSharedPreferences("CybeRoPrefs", 0).getString("CoinSortOrder", ""));
		assertEquals(dragged, rows(openCoinList(quotes).get()));
	}
}
