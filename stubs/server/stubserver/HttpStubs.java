// Stand-in: the HTTP(S) endpoints the app's code names (demo registration, widget quotes, online probe, coin shop), on loopback.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Three listeners on 127.0.0.1; the host names reach them through the hosts file stubs/hosts
 * (-Djdk.net.hosts.file=stubs/hosts) and the client trusts stubs/tls/trust.p12.
 * <ul>
 * <li>plain port (80): http://ya.ru, the online probe, answers 200 to anything;</li>
 * <li>quotes port (8209): http://quotes.example:8209/InstrumentList.aspx and InstrumentQuote.aspx?symbol=;</li>
 * <li>TLS port (443), certificate for www.broker.example and shop.example:
 * /system/demo-reg.html?email=, and the shop (see {@link HttpShop}) /catalog/, /thumb/N.png, /product/N, /buy/.</li>
 * </ul>
 */
public class HttpStubs {

	public static final String KEYSTORE = "stubs/tls/server.p12";
	public static final String KEYSTORE_PASSWORD = "stubpass";

	/**
	 * The group code of each group of {@link Market#instrumentGroups()}: the code that GroupActivity's
	 * spinner gives the position whose label (res/values/arrays.xml widget_groups) names the group.
	 */
	static final Map<String, String> GROUP_CODES = Map.of("Forex", "1", "Stocks", "3", "Metals", "8", "Commodities", "5");

	private final Market m_Market;
	private final HttpShop m_Shop = new HttpShop();
	private final ExecutorService m_Executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "http-stub");
		t.setDaemon(true);
		return t;
	});
	private HttpServer m_Plain;
	private HttpServer m_Quotes;
	private HttpsServer m_Tls;

	private HttpStubs(Market market) {
		m_Market = market;
	}

	/** Starts on the ports the app's URLs name: 80, 443 and 8209. */
	public static HttpStubs start(Market market) throws IOException {
		return start(market, 80, 443, 8209);
	}

	/** Starts on the given ports; 0 picks a free one (see the port getters). */
	public static HttpStubs start(Market market, int plainPort, int tlsPort, int quotesPort) throws IOException {
		HttpStubs stubs = new HttpStubs(market);
		try {
			stubs.open(plainPort, tlsPort, quotesPort);
		} catch (IOException | RuntimeException e) {
			stubs.close();
			throw e;
		}
		return stubs;
	}

	private void open(int plainPort, int tlsPort, int quotesPort) throws IOException {
		InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });

		m_Plain = HttpServer.create(new InetSocketAddress(loopback, plainPort), 0);
		m_Plain.createContext("/", guard(ex -> reply(ex, 200, "text/html; charset=utf-8", "<html><body>online</body></html>")));
		start(m_Plain);

		m_Quotes = HttpServer.create(new InetSocketAddress(loopback, quotesPort), 0);
		m_Quotes.createContext("/InstrumentList.aspx", guard(this::instrumentList));
		m_Quotes.createContext("/InstrumentQuote.aspx", guard(this::instrumentQuote));
		start(m_Quotes);

		m_Tls = HttpsServer.create(new InetSocketAddress(loopback, tlsPort), 0);
		m_Tls.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
		m_Tls.createContext("/system/demo-reg.html", guard(this::demoRegistration));
		m_Shop.addContexts(m_Tls);
		start(m_Tls);
	}

	private void start(HttpServer server) {
		server.setExecutor(m_Executor);
		server.start();
	}

	private static SSLContext serverContext() throws IOException {
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("stand-in keystore " + KEYSTORE, e);
		}
	}

	public void close() {
		for (HttpServer s : new HttpServer[] { m_Plain, m_Quotes, m_Tls })
			if (s != null) s.stop(0);
		m_Executor.shutdownNow();
	}

	public int plainPort() { return m_Plain.getAddress().getPort(); }
	public int tlsPort() { return m_Tls.getAddress().getPort(); }
	public int quotesPort() { return m_Quotes.getAddress().getPort(); }

	/** The coin orders accepted so far, oldest first: the posted form fields plus "order_id". */
	public List<Map<String, String>> orders() {
		return m_Shop.orders();
	}

	/** While set, every endpoint holds its answer until release() or for three seconds at most. */
	private static volatile CountDownLatch s_Hold;
	private static volatile boolean s_HeldTooLong;

	/** Makes the endpoints hold their answers, as a slow network would. */
	public void hold() {
		s_HeldTooLong = false;
		s_Hold = new CountDownLatch(1);
	}

	/** Lets the held answers go; false when one of them gave up waiting first. */
	public boolean release() {
		s_Hold.countDown();
		s_Hold = null;
		return !s_HeldTooLong;
	}

	/** Takes the shop's catalogue down (it answers 503) or brings it back. */
	public void shopDown(boolean down) {
		m_Shop.m_Down = down;
	}

	//----- Endpoints

	/** Demo registration: x-demo "1" and the new password in x-demo-pwd, as Connection reads them. */
	private void demoRegistration(HttpExchange ex) throws IOException {
		String login = query(ex).get("email");
		if (login == null || login.isEmpty()) {
			reply(ex, 400, "text/plain", "email is required");
			return;
		}
		String password = m_Market.registerDemo(login);
		if (password == null) {
			reply(ex, 409, "text/plain", "not registered");
			return;
		}
		ex.getResponseHeaders().add("x-demo", "1");
		ex.getResponseHeaders().add("x-demo-pwd", password);
		reply(ex, 200, "text/html; charset=utf-8", "<html><body>registered</body></html>");
	}

	/** One line "symbol;group code;shown name" per instrument (GroupActivity.getSt). */
	private void instrumentList(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (Map.Entry<String, List<String>> group : m_Market.instrumentGroups().entrySet()) {
			String code = GROUP_CODES.getOrDefault(group.getKey(), Integer.toString(10 + i));
			i++;
			for (String symbol : group.getValue())
				sb.append(symbol).append(';').append(code).append(';').append(symbol).append("\r\n");
		}
		reply(ex, 200, "text/plain; charset=utf-8", sb.toString());
	}

	/** "symbol;bid;ask;change%" (ViewWidget reads fields 0, 1 and 3); 404 for an unknown symbol. */
	private void instrumentQuote(HttpExchange ex) throws IOException {
		String symbol = query(ex).get("symbol");
		double[] q = symbol == null ? null : m_Market.quote(symbol);
		if (q == null) {
			reply(ex, 404, "text/plain", "unknown symbol");
			return;
		}
		reply(ex, 200, "text/plain; charset=utf-8",
				symbol + ";" + price(q[0]) + ";" + price(q[1]) + ";" + String.format(Locale.US, "%.2f", q[2]));
	}

	private static String price(double v) {
		return new java.math.BigDecimal(v).setScale(5, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	//----- Helpers shared with HttpShop

	interface Endpoint {
		void handle(HttpExchange ex) throws IOException;
	}

	/** Answers 500 instead of dropping the connection when an endpoint fails. */
	static HttpHandler guard(Endpoint e) {
		return ex -> {
			try {
				CountDownLatch hold = s_Hold;
				if (hold != null && !hold.await(3, TimeUnit.SECONDS))
					s_HeldTooLong = true;
				e.handle(ex);
			} catch (Exception failure) {
				reply(ex, 500, "text/plain", String.valueOf(failure));
			} finally {
				ex.close();
			}
		};
	}

	static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		reply(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static Map<String, String> query(HttpExchange ex) {
		return form(ex.getRequestURI().getRawQuery());
	}

	/** Decodes "a=1&b=x%20y" (a query or a form-encoded body); a repeated name keeps its last value. */
	static Map<String, String> form(String encoded) {
		Map<String, String> map = new HashMap<>();
		if (encoded == null) return map;
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			try {
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				// A malformed pair is skipped.
			}
		}
		return map;
	}
}
