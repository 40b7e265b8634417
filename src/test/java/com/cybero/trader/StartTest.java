/*
 * Starts the app's service, launches it with no account and checks that the launcher screen, a
 * PositionsQuotes, forwards to exactly one Connection login screen. That screen must hold the
 * username and password boxes, the project spinner and the connect button, and it is then drawn to
 * an image.
 */
package com.cybero.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import com.cybero.trader.ui.Connection;
import com.cybero.trader.ui.PositionsQuotes;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.annotation.GraphicsMode;

/** The app's start: `mvn -B test -Dtest=StartTest` starts it and writes target/start.png of what it shows. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherWithNoAccountLeadsToLogin() throws Exception {
		AppHost.startService();
		Activity launcher = AppHost.launch();
		assertEquals(PositionsQuotes.class, launcher.getClass());
		Activity login = AppHost.follow(launcher);
		assertEquals(Connection.class, login.getClass());
		// After the screen that was followed, any further started screen left in the launcher's
		// queue would mean login was asked for twice.
		assertNull("one login screen", shadowOf(launcher).getNextStartedActivity());
		assertTrue(login.findViewById(R.id.dialog_connection_username_edit) instanceof EditText);
		assertTrue(login.findViewById(R.id.dialog_connection_password_edit) instanceof EditText);
		assertTrue(login.findViewById(R.id.dialog_connection_project_spinner) instanceof Spinner);
		assertTrue(login.findViewById(R.id.dialog_connection_connect_button) instanceof Button);
		// The path is relative to the working directory of the test run, and the picture is drawn
		// in the native graphics mode set on the class.
		AppHost.shot(login, "target/start.png");
	}
}
