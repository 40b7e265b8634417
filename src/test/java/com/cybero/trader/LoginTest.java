/*
 * Logs in to the demo account and checks the trader data the app receives: online state, two
 * accounts and a positive EURUSD bid. It then saves a picture of the quotes screen and checks that
 * the app notices when the server closes.
 */
package com.cybero.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.cybero.trader.ui.PositionsQuotes;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The app's own Data and TcpClientConnector against the stand-in trading server. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

	@Before
	public void servers() throws Exception {
		AppHost.startServers();
	}

	@After
	public void stop() {
		AppHost.stopServers();
	}

	@Test
	public void demoLoginReceivesInstrumentsAndAccounts() throws Exception {
		Activity quotes = AppHost.login("demo", "demo123", 0);
		assertEquals(PositionsQuotes.class, quotes.getClass());
		Data data = AppHost.service.getTrader();
		assertTrue(data.isOnline());
		assertEquals(2, data.getAccounts().size());
		// Quotes arrive after login, so the bid is polled rather than read once.
		assertTrue(AppHost.waitFor(() -> data.find("EURUSD").getBid() > 0));
		// The screenshot is written to target/quotes.png; this test class runs with native
		// graphics.
		AppHost.shot(quotes, "target/quotes.png");
		AppHost.server.close();
		assertTrue("the app notices that the server closed the connection", AppHost.waitFor(() -> !data.isOnline()));
	}
}
