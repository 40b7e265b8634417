package com.cybero.trader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.cybero.trader.transport.ClientListenerNew;
import com.cybero.trader.transport.ClientSender;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.HttpStubs;
import stubserver.TradingServer;

/**
 * Does the host's part that Robolectric leaves undone: it records startService/bindService but runs
 * no service, so this creates MainService and hands its binder to the screens that bind it.
 */
public final class AppHost {

	public static MainService service;
	public static TradingServer server;
	public static HttpStubs http;

	private AppHost() {
	}

	/** Starts the stand-in trading server on this machine and points the app's server addresses at it. */
	public static TradingServer startServers() throws IOException {
		server = TradingServer.start(0);
		String address = "127.0.0.1:" + server.getPort();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("demo_server_address", address).putString("real_server_address", address).commit();
		return server;
	}

	/** Starts the stand-in HTTP endpoints; their ports are fixed, so this waits while another run holds them. */
	public static HttpStubs startHttp() throws Exception {
		for (int i = 0;; i++) {
			try {
				return http = HttpStubs.start(server);
			} catch (java.net.BindException e) {
				if (i == 600)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	public static void stopServers() {
		closeConnection();
		if (http != null)
			http.close();
		if (server != null)
			server.close();
		http = null;
		server = null;
	}

	/**
	 * Starts the app from its launcher, logs in on the login screen as a user would (module 0 demo,
	 * 1 real) and returns the screen that the login leads to.
	 */
	public static Activity login(String login, String password, int module) throws Exception {
		startService();
		Activity connection = follow(launch());
		((Spinner) connection.findViewById(R.id.dialog_connection_project_spinner)).setSelection(module);
		idle();
		((EditText) connection.findViewById(R.id.dialog_connection_username_edit)).setText(login);
		((EditText) connection.findViewById(R.id.dialog_connection_password_edit)).setText(password);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		connection.findViewById(R.id.dialog_connection_connect_button).performClick();
		if (!waitFor(() -> shadowOf(connection).peekNextStartedActivity() != null))
			throw new AssertionError("the login led nowhere");
		return follow(connection);
	}

	/**
	 * Closes the app's connection, as its Exit does; left open, it would go on trying to reconnect
	 * after its server has gone. Its reading and sending threads may still report the close to the
	 * screens; this waits for them, so that no thread touches the main looper while Robolectric
	 * resets it for the next test.
	 */
	public static void closeConnection() {
		if (service != null && service.getTrader() != null)
			service.closeConnection();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof ClientListenerNew || t instanceof ClientSender)
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
	}

	public static MainService startService() {
		closeConnection();
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(MainService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				service.onBind(new Intent(app, MainService.class)));
		return service;
	}

	/** The launcher activity that the manifest names, started as the launcher starts it. */
	public static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity that {@code from} asked for last, as Android would. */
	public static Activity follow(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most thirty seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Lays the activity's window out on a 480x800 screen, as a device would before drawing it. */
	public static View layout(Activity activity) {
		View v = activity.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		return v;
	}

	/** Draws the activity's window to a PNG file (needs the native graphics mode). */
	public static void shot(Activity activity, String file) throws Exception {
		View v = layout(activity);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
