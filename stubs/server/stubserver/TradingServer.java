// Stand-in: the trading server the client speaks to over TCP on loopback (login, instruments, live quotes, trading, charts, news, remote calls).
//
// Accounts (login / password):
//   demo    / demo123     demo user, trading accounts 1001 "Demo 1001" and 1002 "Demo 1002", trial ends in 5 days
//   real    / real123     user with account 2001 "Real 2001" and no trial end
//   blocked / blocked123  blocked user: login fails with error 4 (account blocked)
//   expired / expired123  trial ended yesterday: login fails with error 4, lock 3 (trial over)
//   registerDemo(login) adds a demo user with one account and a trial of 14 days; it returns the password.
// Wrong login or password: error 1. A connection string without "Application=trader3" or a system version
// not starting with "ANDROID", or an application version below setMinimumVersion: error 5 (invalid terminal).
// Any module name is accepted on the one port. sendText and sendAutoCrm queue a dealer text or an auto-CRM notice.
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Wire.Node;

public class TradingServer implements Market, Closeable {

	static final long DAY = 86400000L;
	/** Minutes from 1900-01-01 to 1970-01-01 (the client's chart bars count minutes since 1900 GMT). */
	static final long MINUTES_1900 = 25567L * 1440;
	static final int MINUTE_HISTORY = 16 * 1440;
	static final int HOUR_HISTORY_DAYS = 3 * 365;
	static final int TICK_MS = 1000;

	/** Position version keys never go back within one JVM (the client ignores older keys). */
	private static final AtomicInteger s_PositionKey = new AtomicInteger((int) (System.currentTimeMillis() / 1000 - 1700000000L));
	private static final AtomicInteger s_Ids = new AtomicInteger(1000);

	private final ServerSocket m_Server;
	private final String m_AppVersion;
	private final Random m_Random = new Random();
	private final SecureRandom m_Salts = new SecureRandom();
	private final ScheduledExecutorService m_Timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stub-market");
		t.setDaemon(true);
		return t;
	});
	private final List<Session> m_Sessions = new CopyOnWriteArrayList<>();
	private final Map<String, Instr> m_Instruments = new LinkedHashMap<>();
	private final Map<String, User> m_Users = new LinkedHashMap<>();
	private final List<NewsItem> m_News = new ArrayList<>();
	private final Map<Integer, String> m_Channels = new LinkedHashMap<>();
	private final Map<String, String> m_PushTokens = Collections.synchronizedMap(new LinkedHashMap<>());
	private final List<String> m_RealForms = new CopyOnWriteArrayList<>();
	private final List<String> m_CoinActivity = new CopyOnWriteArrayList<>();
	private int m_NextAccount = 3001;
	private int m_InstrumentsVersion = 1;
	private volatile boolean m_Closed;
	private volatile String m_MinVersion;
	private long m_LastNews;

	// ------------------------------------------------------------------ model

	static final class Instr {
		int index, decimals, lot, spread, bid, base, dayOpen, low, high, volume;
		String symbol, group, description;
		boolean rub;
		double margin, sigma;
		int openMinute, closeMinute;
		/** {open, high, low, close, volume} by bar start in minutes since 1900. */
		final TreeMap<Long, int[]> minutes = new TreeMap<>(), hours = new TreeMap<>();

		int ask() {
			return bid + spread;
		}

		double point() {
			return Math.pow(10, -decimals);
		}

		int minDistance() {
			return Math.max(5, spread * 2);
		}
	}

	static final class User {
		String login, password;
		boolean blocked;
		Date trialEnd;
		final List<Account> accounts = new ArrayList<>();
		final List<Node> messages = new ArrayList<>();
	}

	static final class Account {
		int id;
		String name;
		User user;
		double start, deposit, withdrawal, commission, rpl;
		final Map<Integer, Position> positions = new TreeMap<>();
		final Map<Integer, Order> orders = new TreeMap<>();
		final List<Deal> deals = new ArrayList<>();
	}

	static final class Position {
		Instr in;
		int volume, sl, tp, tsStep, tsLevel, key;
		double avg, rpl;
	}

	static final class Order {
		int id, action, volume, remaining, price, duration, kind, sl, tp, state;
		Instr in;
		boolean deleted;
		Date time, execTime;
	}

	static final class Deal {
		int id, volume, price, orderId;
		Instr in;
		Date time;
	}

	static final class NewsItem {
		int id, channel;
		Date time;
		String caption, url;
	}

	// ------------------------------------------------------------------ life cycle

	public TradingServer(int port) throws IOException {
		this(port, "1.0");
	}

	/** @param appVersion the client's current version, answered for the user variable trader.android.version */
	public TradingServer(int port, String appVersion) throws IOException {
		m_AppVersion = appVersion;
		seedInstruments();
		seedUsers();
		seedNews();
		m_Server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "stub-trading-accept");
		accept.setDaemon(true);
		accept.start();
		m_Timer.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
	}

	public static TradingServer start(int port) throws IOException {
		return new TradingServer(port);
	}

	public int getPort() {
		return m_Server.getLocalPort();
	}

	@Override
	public void close() {
		m_Closed = true;
		m_Timer.shutdownNow();
		try {
			m_Server.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Session s : m_Sessions)
			s.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 15000;
		TradingServer server = new TradingServer(port, args.length > 1 ? args[1] : "1.0");
		System.out.println("Stand-in trading server on 127.0.0.1:" + server.getPort());
		HttpStubs.start(server);
		System.out.println("Stand-in HTTP endpoints on 127.0.0.1:80, 443 and 8209");
		Thread.currentThread().join();
	}

	/** Makes the market's clock post a news item on its next tick instead of waiting a minute. */
	public synchronized void postNews() {
		m_LastNews = 0;
	}

	/** The news channels the latest session subscribed to (null: none sent yet, so all). */
	public Set<Integer> getNewsChannels() {
		return m_Sessions.isEmpty() ? null : m_Sessions.get(m_Sessions.size() - 1).newsChannels;
	}

	/** Clients with an application version below this one (compared as text) are refused with error 5. */
	public void setMinimumVersion(String version) {
		m_MinVersion = version;
	}

	/** Queues a plain text message (kind 0) for a user; it goes out with the next delta. */
	public synchronized void sendText(String login, String text) {
		m_Users.get(login).messages.add(new Node(3).put(0, 0).put(1, text));
	}

	/** Queues an auto-CRM notice (delta node 11) of a rule without instrument (5 three profit deals, 6 low activity). */
	public synchronized void sendAutoCrm(String login, int rule) {
		m_Users.get(login).messages.add(new Node(11).put(0, rule));
	}

	/** Push tokens saved by SetGcmToken calls, by login. */
	public Map<String, String> getPushTokens() {
		synchronized (m_PushTokens) {
			return new LinkedHashMap<>(m_PushTokens);
		}
	}

	/** Real-account forms (the XML text) sent by SetRealForm calls. */
	public List<String> getRealForms() {
		return new ArrayList<>(m_RealForms);
	}

	/** Coin activity calls, as "login kind offer symbol". */
	public List<String> getCoinActivity() {
		return new ArrayList<>(m_CoinActivity);
	}

	/** {start, deposit, withdrawal, realised P/L} of an account, or null. */
	public synchronized double[] balance(int accountId) {
		Account a = findAccount(accountId);
		return a == null ? null : new double[] { a.start, a.deposit, a.withdrawal, a.rpl };
	}

	/** The next priced market order gets a new price offered (a requote), whatever the market did. */
	public volatile boolean requoteNext;

	/** While set, market orders wait in the account's active orders (a dealer who has not filled them yet). */
	public volatile boolean dealerAway;

	/** Net volume in units of an account's position in a symbol. */
	public synchronized int positionVolume(int accountId, String symbol) {
		Account a = findAccount(accountId);
		Instr in = m_Instruments.get(symbol);
		Position p = a == null || in == null ? null : a.positions.get(in.index);
		return p == null ? 0 : p.volume;
	}

	// ------------------------------------------------------------------ Market (used by the HTTP stand-in)

	@Override
	public synchronized String registerDemo(String login) {
		if (login == null || login.isEmpty() || m_Users.containsKey(login))
			return null;
		String password = String.format(Locale.ROOT, "%06d", m_Salts.nextInt(1000000));
		User u = addUser(login, password, false, new Date(System.currentTimeMillis() + 14 * DAY));
		addAccount(u, m_NextAccount++, 10000);
		return password;
	}

	@Override
	public synchronized Map<String, List<String>> instrumentGroups() {
		Map<String, List<String>> r = new LinkedHashMap<>();
		for (Instr in : m_Instruments.values())
			r.computeIfAbsent(in.group, g -> new ArrayList<>()).add(in.symbol);
		return r;
	}

	@Override
	public synchronized double[] quote(String symbol) {
		Instr in = m_Instruments.get(symbol);
		if (in == null)
			return null;
		return new double[] { in.bid * in.point(), in.ask() * in.point(), (in.bid - in.dayOpen) * 100.0 / in.dayOpen };
	}

	// ------------------------------------------------------------------ seeds

	private void seedInstruments() {
		addInstrument("EURUSD", "Forex", "Euro vs US Dollar", 4, 1000, 10850, 2, false, 0.01, 0, 1440);
		addInstrument("USDRUR", "Forex", "US Dollar vs Russian Rouble", 4, 100000, 905000, 50, true, 0.02, 0, 1440);
		addInstrument("GOLDcfd", "Metals", "Gold CFD", 2, 1, 205000, 50, false, 0.02, 60, 1380);
		addInstrument("BRNcfd", "Commodities", "Brent crude oil CFD", 2, 10, 8000, 4, false, 0.05, 60, 1380);
		addInstrument("SBcfd", "Commodities", "Sugar No.11 CFD", 2, 1, 2000, 2, false, 0.05, 480, 1080);
		addInstrument("SBERcfd", "Stocks", "Sberbank share CFD", 2, 30, 27000, 5, true, 0.1, 420, 960);
		long now = System.currentTimeMillis();
		long nowMin = now / 60000 + MINUTES_1900;
		long minuteStart = nowMin - MINUTE_HISTORY;
		long hourStart = (nowMin - HOUR_HISTORY_DAYS * 1440L) / 60 * 60;
		long dayStart = nowMin / 1440 * 1440;
		for (Instr in : m_Instruments.values()) {
			// hourly random walk from three years back, then minutes for the last days, kept near the base price
			double p = in.base;
			double sigmaH = in.base * 0.0015;
			for (long h = hourStart; h < minuteStart / 60 * 60; h += 60) {
				double c = p + m_Random.nextGaussian() * sigmaH + (in.base - p) * 0.01;
				double hi = Math.max(p, c) + Math.abs(m_Random.nextGaussian()) * sigmaH / 2;
				double lo = Math.min(p, c) - Math.abs(m_Random.nextGaussian()) * sigmaH / 2;
				in.hours.put(h, new int[] { (int) Math.round(p), (int) Math.round(hi), (int) Math.round(lo), (int) Math.round(c), 50 + m_Random.nextInt(500) });
				p = c;
			}
			double sigmaM = sigmaH / Math.sqrt(60);
			for (long m = minuteStart / 60 * 60; m <= nowMin; m++) {
				double c = p + m_Random.nextGaussian() * sigmaM + (in.base - p) * 0.0002;
				double hi = Math.max(p, c) + Math.abs(m_Random.nextGaussian()) * sigmaM / 2;
				double lo = Math.min(p, c) - Math.abs(m_Random.nextGaussian()) * sigmaM / 2;
				int[] bar = { (int) Math.round(p), (int) Math.round(hi), (int) Math.round(lo), (int) Math.round(c), 1 + m_Random.nextInt(20) };
				in.minutes.put(m, bar);
				merge(in.hours, m / 60 * 60, bar);
				if (m == dayStart)
					in.dayOpen = bar[0];
				p = c;
			}
			in.bid = (int) Math.round(p);
			in.sigma = Math.max(1.0, sigmaM / 3);
			in.low = in.high = in.bid;
			for (int[] bar : in.minutes.tailMap(dayStart).values()) {
				in.low = Math.min(in.low, bar[2]);
				in.high = Math.max(in.high, bar[1]);
			}
			if (in.dayOpen == 0)
				in.dayOpen = in.bid;
		}
	}

	private void addInstrument(String symbol, String group, String description, int decimals, int lot, int base, int spread, boolean rub, double margin, int openMinute, int closeMinute) {
		Instr in = new Instr();
		in.index = m_Instruments.size() + 1;
		in.symbol = symbol;
		in.group = group;
		in.description = description;
		in.decimals = decimals;
		in.lot = lot;
		in.base = base;
		in.spread = spread;
		in.rub = rub;
		in.margin = margin;
		in.openMinute = openMinute;
		in.closeMinute = closeMinute;
		m_Instruments.put(symbol, in);
	}

	private static void merge(TreeMap<Long, int[]> series, long key, int[] bar) {
		int[] b = series.get(key);
		if (b == null) {
			series.put(key, bar.clone());
		} else {
			b[1] = Math.max(b[1], bar[1]);
			b[2] = Math.min(b[2], bar[2]);
			b[3] = bar[3];
			b[4] += bar[4];
		}
	}

	private void seedUsers() {
		long now = System.currentTimeMillis();
		User demo = addUser("demo", "demo123", false, new Date(now + 5 * DAY + 3600000));
		addAccount(demo, 1001, 10000);
		addAccount(demo, 1002, 5000);
		User real = addUser("real", "real123", false, null);
		addAccount(real, 2001, 1000);
		addAccount(addUser("blocked", "blocked123", true, null), 2002, 1000);
		addAccount(addUser("expired", "expired123", false, new Date(now - DAY)), 2003, 1000);
	}

	private User addUser(String login, String password, boolean blocked, Date trialEnd) {
		User u = new User();
		u.login = login;
		u.password = password;
		u.blocked = blocked;
		u.trialEnd = trialEnd;
		m_Users.put(login, u);
		return u;
	}

	private Account addAccount(User u, int id, double start) {
		Account a = new Account();
		a.id = id;
		a.name = (u.trialEnd != null ? "Demo " : "Real ") + id;
		a.user = u;
		a.start = start;
		u.accounts.add(a);
		return a;
	}

	private void seedNews() {
		m_Channels.put(1, "Markets");
		m_Channels.put(2, "Commodities");
		m_Channels.put(3, "Stocks");
		long nowMin = System.currentTimeMillis() / 60000 + MINUTES_1900;
		// one daily review per instrument from its own history over the last 60 days
		for (long day = (nowMin / 1440 - 60) * 1440; day < nowMin / 1440 * 1440; day += 1440) {
			for (Instr in : m_Instruments.values()) {
				int[] open = in.hours.ceilingEntry(day) == null ? null : in.hours.ceilingEntry(day).getValue();
				Map.Entry<Long, int[]> last = in.hours.lowerEntry(day + 1440);
				if (open == null || last == null)
					continue;
				addNews(new Date((day + 1440 - MINUTES_1900) * 60000), in, open[0], last.getValue()[3], "closes the day at");
			}
		}
		m_LastNews = System.currentTimeMillis();
	}

	private NewsItem addNews(Date time, Instr in, int from, int to, String verb) {
		NewsItem n = new NewsItem();
		n.id = m_News.size() + 1;
		n.time = time;
		n.channel = "Forex".equals(in.group) ? 1 : "Stocks".equals(in.group) ? 3 : 2;
		n.caption = String.format(Locale.ROOT, "%s %s %s (%+.2f%%)", in.symbol, verb, price(in, to), (to - from) * 100.0 / from);
		m_News.add(n);
		return n;
	}

	static String price(Instr in, int points) {
		return String.format(Locale.ROOT, "%." + in.decimals + "f", points * in.point());
	}

	// ------------------------------------------------------------------ connections

	private void acceptLoop() {
		while (!m_Closed) {
			try {
				Socket socket = m_Server.accept();
				Session s = new Session(socket);
				m_Sessions.add(s);
				Thread t = new Thread(s, "stub-trading-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (m_Closed)
					return;
			}
		}
	}

	final class Session implements Runnable {
		final Socket socket;
		final OutputStream out;
		String module = "", connection = "";
		byte[] salt;
		User user;
		boolean firstDeltaSent;
		final Map<String, Integer> quotes = new HashMap<>();
		final Map<String, Integer> depth = new HashMap<>();
		final Set<String> charts = new HashSet<>();
		final Map<String, Set<Integer>> bookLevels = new HashMap<>();
		volatile Set<Integer> newsChannels;
		final Map<Integer, Integer> requotes = new HashMap<>();

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new BufferedOutputStream(socket.getOutputStream(), 8192);
		}

		@Override
		public void run() {
			Wire.BlockStream[] streams = { new Wire.BlockStream(), new Wire.BlockStream() };
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (!m_Closed) {
					Object[] t = Wire.readTransport(in);
					int flags = (Integer) t[0];
					byte[] payload = (byte[]) t[1];
					if (flags == 0x80) {
						int m = payload.length > 0 ? payload[0] & 0xFF : 0;
						module = new String(payload, 1, Math.min(m, payload.length - 1), StandardCharsets.UTF_8);
						connection = new String(payload, 1 + m, Math.max(0, payload.length - 1 - m), StandardCharsets.UTF_8);
						salt = new byte[16];
						m_Salts.nextBytes(salt);
						send(new Node(0).put(0, salt));
					} else if (flags == 0 || flags == 1) {
						for (byte[] block : streams[flags].feed(payload)) {
							Node packet;
							try {
								packet = Wire.decode(block);
							} catch (IOException e) {
								continue;
							}
							onPacket(this, packet);
						}
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
			}
		}

		void send(Node packet) {
			send(Wire.encode(packet));
		}

		void send(byte[] block) {
			try {
				synchronized (out) {
					Wire.writeBlock(out, 1, block);
				}
			} catch (IOException e) {
				close();
			}
		}

		void stopChannel() {
			try {
				synchronized (out) {
					Wire.writeControl(out, 0x82);
				}
			} catch (IOException e) {
				// closing anyway
			}
		}

		void close() {
			m_Sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void onPacket(Session s, Node p) {
		switch (p.id) {
		case 1:
			login(s, p);
			break;
		case 2:
			if (s.user != null)
				s.send(instrumentsPacket());
			break;
		case 3:
			synchronized (this) {
				if (s.user != null && !s.firstDeltaSent) {
					s.send(delta(s, true));
					s.firstDeltaSent = true;
				}
			}
			break;
		case 200:
			if (s.user != null)
				subscribe(s, p);
			break;
		case 201:
			if (s.user != null)
				for (Node n : p.children(1)) {
					String key = n.getString(0) + "/" + n.getInt(1, 0);
					synchronized (this) {
						if (Boolean.TRUE.equals(n.get(2)))
							s.charts.add(key);
						else
							s.charts.remove(key);
					}
				}
			break;
		case 208:
			if (s.user != null)
				s.send(chart(p));
			break;
		case 212:
			if (s.user != null) {
				Node d;
				synchronized (this) {
					d = command(s, p.getInt(0, 0), p.getString(1));
				}
				s.send(d);
			}
			break;
		case 254:
			if (s.user != null)
				s.send(call(s, p));
			break;
		default:
			break;
		}
	}

	// ------------------------------------------------------------------ handshake

	private void login(Session s, Node p) {
		String login = p.getString(0);
		Object digest = p.get(1);
		String sys = p.getString(3);
		User u;
		synchronized (this) {
			u = m_Users.get(login);
		}
		int error = 0, lock = 0;
		String version = p.getString(2), min = m_MinVersion;
		if (!s.connection.contains("Application=trader3") || sys == null || !sys.startsWith("ANDROID")
				|| min != null && (version == null || version.compareTo(min) < 0))
			error = 5;
		else if (u == null || !(digest instanceof byte[]) || s.salt == null || !Arrays.equals((byte[]) digest, digest(u.password, s.salt)))
			error = 1;
		else if (u.blocked)
			error = 4;
		else if (u.trialEnd != null && u.trialEnd.getTime() < System.currentTimeMillis()) {
			error = 4;
			lock = 3;
		}
		if (error != 0) {
			Node fail = new Node(1).put(0, false).put(2, error);
			if (lock != 0)
				fail.put(5, lock);
			s.send(fail);
			s.stopChannel();
			// the client closes on the stop flag; closing first could lose the flag in a reset
			m_Timer.schedule(s::close, 5, TimeUnit.SECONDS);
			return;
		}
		s.send(new Node(1).put(0, true).put(1, Math.abs(login.hashCode() % 100000)).put(3, u.trialEnd));
		s.user = u;
	}

	/** SHA1(SHA1(password bytes) + salt), as the client computes it. */
	static byte[] digest(String password, byte[] salt) {
		try {
			byte[] pw = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(pw);
			md.update(salt);
			return md.digest();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized Node instrumentsPacket() {
		Node p = new Node(2).put(0, m_InstrumentsVersion);
		for (Instr in : m_Instruments.values())
			p.add(0).put(0, in.symbol).put(1, in.decimals).put(2, in.lot).put(3, in.group).put(4, in.description)
					.put(5, in.symbol).put(6, false).put(8, false);
		return p;
	}

	private void subscribe(Session s, Node p) {
		synchronized (this) {
			for (Node n : p.children(1)) {
				String symbol = n.getString(0);
				if (!m_Instruments.containsKey(symbol))
					continue;
				int c = s.quotes.getOrDefault(symbol, 0) + (Boolean.TRUE.equals(n.get(1)) ? 1 : -1);
				if (c > 0) {
					s.quotes.put(symbol, c);
					s.depth.put(symbol, n.getInt(2, 0));
				} else {
					s.quotes.remove(symbol);
				}
			}
		}
	}

	// ------------------------------------------------------------------ deltas

	/** A delta for a session: quotes of what it watches, its user's accounts and the queued text messages. */
	private Node delta(Session s, boolean first) {
		long now = System.currentTimeMillis();
		Node d = new Node(100);
		if (first) {
			long day = now / DAY * DAY;
			d.put(0, true).put(2, new Date(day)).put(3, new Date(day + DAY - 60000)).put(4, 1);
		}
		d.put(1, new Date(now));
		Set<String> watched = new HashSet<>(s.quotes.keySet());
		for (String c : s.charts)
			watched.add(c.substring(0, c.lastIndexOf('/')));
		for (Account a : s.user.accounts) {
			for (Position pos : a.positions.values())
				if (pos.volume != 0)
					watched.add(pos.in.symbol);
			for (Order o : a.orders.values())
				if (o.state == 0)
					watched.add(o.in.symbol);
		}
		for (Instr in : m_Instruments.values())
			if (first || watched.contains(in.symbol))
				instrumentNode(s, d.add(1), in, first);
		for (Account a : s.user.accounts)
			accountNode(d.add(2), a);
		for (Node m : s.user.messages)
			d.nodes.add(m);
		return d;
	}

	private void instrumentNode(Session s, Node n, Instr in, boolean full) {
		long now = System.currentTimeMillis();
		n.put(0, in.index).put(4, in.ask()).put(13, in.bid).put(12, new Date(now)).put(7, true).put(8, true)
				.put(15, in.dayOpen).put(16, in.low).put(17, in.high).put(23, in.volume).put(28, false).put(29, true)
				.put(25, toBalance(in)).put(32, (float) (in.point() * toBalance(in)));
		if (full) {
			long day = now / DAY * DAY;
			int d = in.minDistance();
			n.put(1, in.symbol).put(2, in.decimals).put(3, in.lot).put(5, d).put(6, d).put(9, 0x9F).put(10, d).put(11, d)
					.put(18, d).put(19, d).put(20, in.bid / 5).put(21, in.bid / 5).put(22, false).put(24, in.margin)
					.put(26, new Date(day + in.openMinute * 60000L)).put(27, new Date(day + in.closeMinute * 60000L))
					.put(30, 0x9F).put(31, 0x9F).put(34, false).put(35, false).put(37, 1000).put(38, 1000).put(39, false);
		}
		Integer depth = s.depth.get(in.symbol);
		if (depth != null && depth > 0 && s.quotes.containsKey(in.symbol)) {
			Set<Integer> old = s.bookLevels.computeIfAbsent(in.symbol, k -> new HashSet<>());
			Set<Integer> now2 = new HashSet<>();
			int step = Math.max(1, in.spread / 2);
			for (int i = 0; i < Math.min(depth, 10); i++) {
				int b = in.bid - i * step, a = in.ask() + i * step;
				n.add(1).put(0, b).put(1, in.lot * (1 + m_Random.nextInt(20))).put(2, 0);
				n.add(1).put(0, a).put(1, 0).put(2, in.lot * (1 + m_Random.nextInt(20)));
				now2.add(b);
				now2.add(a);
			}
			for (int gone : old)
				if (!now2.contains(gone))
					n.add(1).put(0, gone).put(1, 0).put(2, 0);
			old.clear();
			old.addAll(now2);
		}
		for (String c : s.charts) {
			if (!c.startsWith(in.symbol + "/"))
				continue;
			int period = Integer.parseInt(c.substring(c.lastIndexOf('/') + 1));
			List<int[]> bars = bars(in, period, Integer.MAX_VALUE, 1);
			if (bars.isEmpty())
				continue;
			int[] b = bars.get(bars.size() - 1);
			n.add(2).put(0, period).put(1, b[0]).put(2, b[2]).put(3, b[3]).put(4, b[1]).put(5, b[4]).put(6, b[5]);
		}
	}

	private void accountNode(Node n, Account a) {
		n.put(0, a.id).put(1, true).put(2, false).put(3, false).put(4, a.name);
		double fpl = 0, margin = 0;
		for (Position p : a.positions.values()) {
			double f = fpl(p);
			fpl += f;
			margin += margin(p.in, p.volume);
			n.add(2).put(0, p.key).put(1, p.avg).put(2, p.volume).put(3, p.in.index).put(4, f).put(5, p.sl).put(6, p.tp)
					.put(7, p.tsStep).put(8, p.tsLevel).put(9, p.rpl);
		}
		Node b = n.add(3).put(0, a.start).put(1, a.deposit).put(2, a.withdrawal).put(3, a.commission).put(4, fpl).put(5, a.rpl).put(6, margin);
		b.add(1).put(0, "USD").put(1, saldo(a) + fpl);
		int from = Math.max(0, a.deals.size() - 50);
		for (Deal d : a.deals.subList(from, a.deals.size()))
			n.add(4).put(0, d.id).put(1, d.in.index).put(2, d.time).put(3, d.volume).put(4, d.price).put(5, d.orderId);
		for (Order o : a.orders.values())
			n.add(6).put(0, o.id).put(1, o.in.index).put(2, o.execTime).put(3, o.volume).put(4, o.price).put(5, o.duration)
					.put(6, o.kind).put(7, o.sl).put(8, o.tp).put(9, 0).put(10, o.state).put(11, o.deleted).put(12, o.time)
					.put(13, o.action).put(14, o.remaining);
	}

	// ------------------------------------------------------------------ money

	private double toBalance(Instr in) {
		if (!in.rub)
			return 1.0;
		Instr usdrur = m_Instruments.get("USDRUR");
		return 1.0 / (usdrur.bid * usdrur.point());
	}

	private double fpl(Position p) {
		if (p.volume == 0)
			return 0;
		int close = p.volume > 0 ? p.in.bid : p.in.ask();
		return round2((close - p.avg) * p.volume * p.in.point() * toBalance(p.in));
	}

	private double margin(Instr in, int volume) {
		return round2(Math.abs((double) volume) * in.bid * in.point() * toBalance(in) * in.margin);
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static double saldo(Account a) {
		return a.start + a.deposit + a.rpl - a.withdrawal - a.commission;
	}

	private double free(Account a) {
		double f = saldo(a);
		for (Position p : a.positions.values())
			f += fpl(p) - margin(p.in, p.volume);
		return f;
	}

	// ------------------------------------------------------------------ commands

	private static Map<String, String> parse(String text) {
		Map<String, String> m = new HashMap<>();
		if (text != null)
			for (String line : text.split("\r?\n")) {
				int eq = line.indexOf('=');
				if (eq > 0)
					m.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		return m;
	}

	/** Runs a 212 command; the answer is one delta with the account changes, the node 7 reply and the text messages. */
	private Node command(Session s, int id, String text) {
		Map<String, String> p = parse(text);
		Node reply = new Node(7).put(0, id).put(1, 3);
		int error;
		try {
			switch (String.valueOf(p.get("command"))) {
			case "market":
				error = market(s, id, p, reply);
				break;
			case "decline":
				error = s.requotes.remove(id) != null ? -6 : -4;
				break;
			case "limit":
				error = limit(s, p, reply);
				break;
			case "osltp":
				error = modifyOrder(s, p, reply);
				break;
			case "cancel":
				error = cancel(s, p);
				break;
			case "psltp":
				error = positionStops(s, p, reply);
				break;
			case "ts":
				error = trailingStop(s, p);
				break;
			case "transfer":
				error = transfer(s, p);
				break;
			case "demodeposit":
				error = demoDeposit(s, p);
				break;
			default:
				error = -4;
			}
		} catch (NumberFormatException e) {
			error = -4;
		}
		reply.put(2, error);
		Node d = delta(s, false);
		s.user.messages.clear();
		d.nodes.add(reply);
		return d;
	}

	private Account account(Session s, String id) {
		if (id == null)
			return null;
		for (Account a : s.user.accounts)
			if (a.id == Integer.parseInt(id))
				return a;
		return null;
	}

	private Account findAccount(int id) {
		for (User u : m_Users.values())
			for (Account a : u.accounts)
				if (a.id == id)
					return a;
		return null;
	}

	/** A price in the instrument's units, as the client formats it, in points. */
	private static int points(Instr in, String value) {
		return (int) Math.round(Double.parseDouble(value) / in.point());
	}

	/** SL/TP of limit and osltp: 0 none, negative a distance in points from the base price, positive a price. */
	private static int stopLevel(Instr in, String value, int base, int action, boolean loss) {
		if (value == null)
			return -1;
		double v = Double.parseDouble(value);
		if (v == 0)
			return 0;
		if (v > 0)
			return points(in, value);
		int dist = (int) Math.round(-v);
		return base + (loss ? -action : action) * dist;
	}

	private int market(Session s, int id, Map<String, String> p, Node reply) {
		Account a = account(s, p.get("account"));
		Instr in = m_Instruments.get(p.get("symbol"));
		if (a == null || in == null)
			return -4;
		int volume = Integer.parseInt(p.getOrDefault("volume", "0"));
		int action = "buy".equals(p.get("action")) ? 1 : "sell".equals(p.get("action")) ? -1 : 0;
		if (volume <= 0 || action == 0)
			return -4;
		int mode = Integer.parseInt(p.getOrDefault("mode", "3"));
		int current = action > 0 ? in.ask() : in.bid;
		reply.put(9, in.bid).put(10, in.ask());
		Integer quoted = s.requotes.remove(id);
		if (mode != 3) {
			int slippage = Math.max(0, Integer.parseInt(p.getOrDefault("slippage", "0")));
			int asked = p.containsKey("price") ? points(in, p.get("price")) : -1;
			boolean fresh = quoted != null ? asked == quoted : mode == 0 && Math.abs(asked - current) <= slippage && !requoteNext;
			requoteNext = false;
			if (!fresh || asked < 0) {
				// requote: the client shows this price and answers agree (same id, price=) or decline
				s.requotes.put(id, current);
				reply.put(1, 2).put(8, current).put(4, 10).put(3, new Date(System.currentTimeMillis() + 10000));
				return 0;
			}
			current = asked;
		}
		Position pos = a.positions.get(in.index);
		int before = pos == null ? 0 : pos.volume;
		int after = before + action * volume;
		if (Math.abs(after) > Math.abs(before) && free(a) < margin(in, after) - margin(in, before))
			return -3;
		Order o = newOrder(a, in, action, volume, current, 0);
		if (dealerAway) {
			reply.put(11, o.id);
			return 0;
		}
		o.state = 1;
		o.deleted = true;
		o.remaining = 0;
		o.execTime = o.time;
		fill(a, o, current);
		pos = a.positions.get(in.index);
		if (pos.volume != 0 && Integer.signum(pos.volume) == action) {
			if (p.containsKey("sl"))
				pos.sl = marketStop(in, p.get("sl"), current, action, true);
			if (p.containsKey("tp"))
				pos.tp = marketStop(in, p.get("tp"), current, action, false);
			touch(pos);
		}
		reply.put(8, current).put(11, o.id);
		if (pos.sl != 0)
			reply.put(12, pos.sl);
		if (pos.tp != 0)
			reply.put(13, pos.tp);
		return 0;
	}

	/** SL/TP of a market order: negative is a distance in price units from the fill, positive a price. */
	private static int marketStop(Instr in, String value, int fill, int action, boolean loss) {
		double v = Double.parseDouble(value);
		if (v >= 0)
			return points(in, value);
		int dist = (int) Math.round(-v / in.point());
		return fill + (loss ? -action : action) * dist;
	}

	private Order newOrder(Account a, Instr in, int action, int volume, int price, int kind) {
		Order o = new Order();
		o.id = s_Ids.incrementAndGet();
		o.in = in;
		o.action = action;
		o.volume = volume;
		o.remaining = volume;
		o.price = price;
		o.kind = kind;
		o.time = new Date();
		a.orders.put(o.id, o);
		a.user.messages.add(new Node(3).put(0, 1).put(1, o.id).put(2, a.id).put(3, in.symbol).put(4, action * volume).put(5, price));
		// keep the order list short: executed market orders go after a while
		if (a.orders.size() > 40)
			a.orders.values().removeIf(x -> x.state != 0 && x.id < o.id - 200);
		return o;
	}

	/** Executes an order at a price: a deal, the netted position, realised profit and the execution report. */
	private void fill(Account a, Order o, int price) {
		Instr in = o.in;
		int signed = o.action * o.volume;
		Position pos = a.positions.computeIfAbsent(in.index, k -> {
			Position n = new Position();
			n.in = in;
			return n;
		});
		if (pos.volume == 0 || Integer.signum(pos.volume) == Integer.signum(signed)) {
			pos.avg = (pos.avg * pos.volume + (double) price * signed) / (pos.volume + signed);
			pos.volume += signed;
		} else {
			int closed = Math.min(Math.abs(signed), Math.abs(pos.volume)) * Integer.signum(pos.volume);
			double profit = round2((price - pos.avg) * closed * in.point() * toBalance(in));
			pos.rpl += profit;
			a.rpl += profit;
			pos.volume += signed;
			if (pos.volume == 0) {
				pos.avg = 0;
				pos.sl = pos.tp = pos.tsStep = pos.tsLevel = 0;
			} else if (Integer.signum(pos.volume) == Integer.signum(signed)) {
				pos.avg = price;
				pos.sl = pos.tp = pos.tsStep = pos.tsLevel = 0;
			}
		}
		touch(pos);
		Deal d = new Deal();
		d.id = s_Ids.incrementAndGet();
		d.in = in;
		d.time = new Date();
		d.volume = signed;
		d.price = price;
		d.orderId = o.id;
		a.deals.add(d);
		a.user.messages.add(new Node(3).put(0, 3).put(1, o.id).put(2, a.id).put(3, in.symbol).put(4, d.id).put(5, price).put(6, signed).put(7, 0.0));
	}

	private static void touch(Position p) {
		p.key = s_PositionKey.incrementAndGet();
	}

	private int limit(Session s, Map<String, String> p, Node reply) {
		Account a = account(s, p.get("account"));
		Instr in = m_Instruments.get(p.get("symbol"));
		if (a == null || in == null)
			return -4;
		int volume = Integer.parseInt(p.getOrDefault("volume", "0"));
		int action = "buy".equals(p.get("action")) ? 1 : "sell".equals(p.get("action")) ? -1 : 0;
		if (volume <= 0 || action == 0 || !p.containsKey("price"))
			return -4;
		int price = points(in, p.get("price"));
		int current = action > 0 ? in.ask() : in.bid;
		if (price <= 0 || Math.abs(price - current) < in.minDistance())
			return -7;
		if (free(a) < margin(in, volume))
			return -3;
		// below the market a buy waits as a limit, above it as a stop; the other way round for a sell
		int kind = (action > 0) == (price < current) ? 4 : 7;
		int sl = stopLevel(in, p.get("sl"), price, action, true);
		int tp = stopLevel(in, p.get("tp"), price, action, false);
		if (sl > 0 && (sl - price) * action >= 0)
			return -9;
		if (tp > 0 && (tp - price) * action <= 0)
			return -11;
		Order o = newOrder(a, in, action, volume, price, kind);
		o.duration = "daily".equals(p.get("duration")) ? 1 : 0;
		o.sl = Math.max(0, sl);
		o.tp = Math.max(0, tp);
		reply.put(11, o.id).put(12, o.sl).put(13, o.tp);
		return 0;
	}

	private Order order(Session s, Map<String, String> p) {
		Account a = account(s, p.get("account"));
		return a == null || p.get("order") == null ? null : a.orders.get(Integer.parseInt(p.get("order")));
	}

	private int modifyOrder(Session s, Map<String, String> p, Node reply) {
		Order o = order(s, p);
		if (o == null)
			return -4;
		if (o.state != 0)
			return -15;
		int sl = stopLevel(o.in, p.get("sl"), o.price, o.action, true);
		int tp = stopLevel(o.in, p.get("tp"), o.price, o.action, false);
		if (sl > 0 && (sl - o.price) * o.action >= 0)
			return -9;
		if (tp > 0 && (tp - o.price) * o.action <= 0)
			return -11;
		if (sl >= 0)
			reply.put(12, o.sl = sl);
		if (tp >= 0)
			reply.put(13, o.tp = tp);
		Account a = account(s, p.get("account"));
		a.user.messages.add(new Node(3).put(0, 6).put(1, a.id).put(2, o.id).put(3, sl >= 0 ? sl : null).put(4, tp >= 0 ? tp : null).put(5, o.in.symbol));
		return 0;
	}

	private int cancel(Session s, Map<String, String> p) {
		Order o = order(s, p);
		if (o == null)
			return -4;
		if (o.state != 0)
			return -15;
		o.state = -1;
		o.deleted = true;
		Account a = account(s, p.get("account"));
		a.user.messages.add(new Node(3).put(0, 2).put(1, o.id).put(2, a.id));
		return 0;
	}

	private Position position(Account a, Instr in) {
		Position pos = a == null || in == null ? null : a.positions.get(in.index);
		return pos == null || pos.volume == 0 ? null : pos;
	}

	private int positionStops(Session s, Map<String, String> p, Node reply) {
		Account a = account(s, p.get("account"));
		Instr in = m_Instruments.get(p.get("symbol"));
		if (a == null || in == null)
			return -4;
		Position pos = position(a, in);
		if (pos == null)
			return -8;
		int side = Integer.signum(pos.volume);
		int current = side > 0 ? in.bid : in.ask();
		if (p.containsKey("sl")) {
			int sl = points(in, p.get("sl"));
			if (sl != 0 && (current - sl) * side < in.minDistance())
				return -9;
			pos.sl = sl;
		}
		if (p.containsKey("tp")) {
			int tp = points(in, p.get("tp"));
			if (tp != 0 && (tp - current) * side < in.minDistance())
				return -11;
			pos.tp = tp;
		}
		touch(pos);
		reply.put(12, pos.sl).put(13, pos.tp);
		a.user.messages.add(new Node(3).put(0, 4).put(1, a.id).put(2, in.symbol).put(3, p.containsKey("sl") ? pos.sl : null).put(4, p.containsKey("tp") ? pos.tp : null));
		return 0;
	}

	private int trailingStop(Session s, Map<String, String> p) {
		Account a = account(s, p.get("account"));
		Instr in = m_Instruments.get(p.get("symbol"));
		if (a == null || in == null)
			return -4;
		Position pos = position(a, in);
		if (pos == null)
			return -13;
		int step = Integer.parseInt(p.getOrDefault("ts", "0"));
		if (step < 0 || (step > 0 && step < in.minDistance()))
			return -14;
		pos.tsStep = step;
		pos.tsLevel = step == 0 ? 0 : pos.volume > 0 ? in.bid - step : in.ask() + step;
		touch(pos);
		a.user.messages.add(new Node(3).put(0, 5).put(1, a.id).put(2, in.symbol).put(3, step));
		return 0;
	}

	private int transfer(Session s, Map<String, String> p) {
		Account from = account(s, p.get("source"));
		Account to = account(s, p.get("target"));
		double amount = round2(Double.parseDouble(p.getOrDefault("volume", "0")));
		if (from == null || to == null || from == to || amount <= 0)
			return -4;
		if (free(from) < amount)
			return -3;
		from.withdrawal += amount;
		to.deposit += amount;
		s.user.messages.add(new Node(3).put(0, 9).put(1, from.id).put(2, -amount));
		s.user.messages.add(new Node(3).put(0, 8).put(1, from.id).put(2, to.id).put(3, amount));
		return 0;
	}

	private int demoDeposit(Session s, Map<String, String> p) {
		Account a = account(s, p.get("account"));
		double amount = round2(Double.parseDouble(p.getOrDefault("volume", "0")));
		if (a == null || amount <= 0)
			return -4;
		if (a.user.trialEnd == null)
			return -19;
		a.deposit += amount;
		a.user.messages.add(new Node(3).put(0, 9).put(1, a.id).put(2, amount));
		return 0;
	}

	// ------------------------------------------------------------------ the market's clock

	private void tick() {
		try {
			List<Object[]> out = new ArrayList<>();
			synchronized (this) {
				long now = System.currentTimeMillis();
				long minute = now / 60000 + MINUTES_1900;
				for (Instr in : m_Instruments.values())
					move(in, minute);
				for (User u : m_Users.values())
					for (Account a : u.accounts)
						triggers(a);
				if (now - m_LastNews > 60000) {
					m_LastNews = now;
					Instr in = new ArrayList<>(m_Instruments.values()).get(m_Random.nextInt(m_Instruments.size()));
					NewsItem n = addNews(new Date(now), in, in.dayOpen, in.bid, in.bid >= in.dayOpen ? "trades at" : "slips to");
					n.url = "www.broker.example/news/" + n.id;
					Node packet = new Node(104);
					newsNode(packet.add(1), n);
					for (Session s : m_Sessions)
						if (s.firstDeltaSent && (s.newsChannels == null || s.newsChannels.contains(n.channel)))
							out.add(new Object[] { s, Wire.encode(packet) });
				}
				Set<User> flushed = new HashSet<>();
				for (Session s : m_Sessions) {
					if (!s.firstDeltaSent)
						continue;
					out.add(new Object[] { s, Wire.encode(delta(s, false)) });
					flushed.add(s.user);
				}
				for (User u : flushed)
					u.messages.clear();
			}
			for (Object[] o : out)
				((Session) o[0]).send((byte[]) o[1]);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void move(Instr in, long minute) {
		long day = minute / 1440 * 1440;
		if (in.minutes.lastKey() < day) {
			in.dayOpen = in.bid;
			in.low = in.high = in.bid;
		}
		int step = (int) Math.round(m_Random.nextGaussian() * in.sigma + (in.base - in.bid) * 0.001);
		in.bid = Math.max(1, in.bid + step);
		in.low = Math.min(in.low, in.bid);
		in.high = Math.max(in.high, in.bid);
		in.volume++;
		int[] bar = in.minutes.get(minute);
		if (bar == null) {
			Map.Entry<Long, int[]> last = in.minutes.lastEntry();
			int open = last == null ? in.bid : last.getValue()[3];
			in.minutes.put(minute, bar = new int[] { open, Math.max(open, in.bid), Math.min(open, in.bid), in.bid, 1 });
			merge(in.hours, minute / 60 * 60, bar);
			while (in.minutes.firstKey() < minute - MINUTE_HISTORY)
				in.minutes.pollFirstEntry();
			return;
		}
		bar[1] = Math.max(bar[1], in.bid);
		bar[2] = Math.min(bar[2], in.bid);
		bar[3] = in.bid;
		bar[4]++;
		int[] hour = in.hours.get(minute / 60 * 60);
		hour[1] = Math.max(hour[1], in.bid);
		hour[2] = Math.min(hour[2], in.bid);
		hour[3] = in.bid;
		hour[4]++;
	}

	/** Pending orders that the price crossed, and position stop-loss, take-profit and trailing stops. */
	private void triggers(Account a) {
		for (Order o : new ArrayList<>(a.orders.values())) {
			if (o.state != 0)
				continue;
			if (o.duration == 1 && o.time.getTime() / DAY < System.currentTimeMillis() / DAY) {
				// a daily order ends with its day
				o.state = -1;
				o.deleted = true;
				a.user.messages.add(new Node(3).put(0, 2).put(1, o.id).put(2, a.id));
				continue;
			}
			int current = o.action > 0 ? o.in.ask() : o.in.bid;
			boolean limit = o.kind == 4;
			boolean hit = o.kind == 0 ? !dealerAway : o.action > 0 ? (limit ? current <= o.price : current >= o.price) : (limit ? current >= o.price : current <= o.price);
			if (!hit)
				continue;
			o.state = 1;
			o.deleted = true;
			o.remaining = 0;
			o.execTime = new Date();
			fill(a, o, current);
			Position pos = a.positions.get(o.in.index);
			if (pos.volume != 0 && Integer.signum(pos.volume) == o.action) {
				if (o.sl != 0)
					pos.sl = o.sl;
				if (o.tp != 0)
					pos.tp = o.tp;
			}
		}
		for (Position pos : new ArrayList<>(a.positions.values())) {
			if (pos.volume == 0)
				continue;
			int side = Integer.signum(pos.volume);
			int current = side > 0 ? pos.in.bid : pos.in.ask();
			if (pos.tsStep > 0) {
				int level = current - side * pos.tsStep;
				if ((level - pos.tsLevel) * side > 0) {
					pos.tsLevel = level;
					touch(pos);
				}
			}
			int kind = pos.sl != 0 && (current - pos.sl) * side <= 0 ? 1
					: pos.tp != 0 && (current - pos.tp) * side >= 0 ? 2
					: pos.tsLevel != 0 && (current - pos.tsLevel) * side <= 0 ? 3 : 0;
			if (kind == 0)
				continue;
			Order o = newOrder(a, pos.in, -side, Math.abs(pos.volume), current, kind);
			o.state = 1;
			o.deleted = true;
			o.remaining = 0;
			o.execTime = o.time;
			fill(a, o, current);
		}
	}

	// ------------------------------------------------------------------ charts

	/** Bars {id, open, high, low, close, volume} of a period up to a bar id, at most count of them. */
	private List<int[]> bars(Instr in, int period, int lastId, int count) {
		if (period <= 0)
			return Collections.emptyList();
		TreeMap<Long, int[]> source = period < 60 || in.hours.isEmpty() ? in.minutes : in.hours;
		long end = Math.min((long) lastId, (System.currentTimeMillis() / 60000 + MINUTES_1900) / period);
		long from = (end - count + 1) * period;
		TreeMap<Long, int[]> out = new TreeMap<>();
		for (Map.Entry<Long, int[]> e : source.subMap(from, true, (end + 1) * period, false).entrySet()) {
			long id = e.getKey() / period;
			int[] v = e.getValue();
			int[] b = out.get(id);
			if (b == null)
				out.put(id, new int[] { (int) id, v[0], v[1], v[2], v[3], v[4] });
			else {
				b[2] = Math.max(b[2], v[1]);
				b[3] = Math.min(b[3], v[2]);
				b[4] = v[3];
				b[5] += v[4];
			}
		}
		return new ArrayList<>(out.values());
	}

	private synchronized Node chart(Node request) {
		String symbol = request.getString(0);
		int period = request.getInt(1, 1);
		int lastId = request.getInt(2, Integer.MAX_VALUE);
		int count = Math.min(1024, Math.max(1, Math.abs(request.getInt(3, -1024))));
		Instr in = null;
		for (Instr x : m_Instruments.values())
			if (x.symbol.equalsIgnoreCase(symbol))
				in = x;
		List<int[]> bars = in == null ? Collections.emptyList() : bars(in, period, lastId, count);
		java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream(bars.size() * 24);
		for (int[] b : bars)
			for (int v : b)
				Wire.int32(data, v);
		int first = bars.isEmpty() ? 0 : bars.get(0)[0], last = bars.isEmpty() ? 0 : bars.get(bars.size() - 1)[0];
		return new Node(101).put(0, symbol).put(1, period).put(2, first).put(3, last).put(4, 1).put(5, data.toByteArray());
	}

	// ------------------------------------------------------------------ news and remote calls

	private static void newsNode(Node n, NewsItem item) {
		n.put(0, item.id).put(1, item.time).put(2, item.caption);
		if (item.url != null)
			n.put(3, item.url);
		n.add(1).put(0, item.channel);
	}

	private Node call(Session s, Node p) {
		int kind = p.getInt(0, -1);
		Node r = new Node(254).put(0, kind).put(1, p.getInt(1, 0)).put(2, 0);
		synchronized (this) {
			switch (kind) {
			case 3:
				for (Map.Entry<Integer, String> c : m_Channels.entrySet())
					r.add(1).put(0, c.getKey()).put(1, c.getValue());
				break;
			case 4:
				s.newsChannels = new HashSet<>();
				for (Node n : p.children(1))
					s.newsChannels.add(n.getInt(0, 0));
				break;
			case 5: {
				// the interval is taken in days
				long since = System.currentTimeMillis() - Math.max(1, p.getInt(10, 1)) * DAY;
				for (NewsItem n : m_News)
					if (n.time.getTime() >= since && (s.newsChannels == null || s.newsChannels.contains(n.channel)))
						newsNode(r.add(1), n);
				break;
			}
			case 11: {
				Instr in = m_Instruments.get(p.getString(10));
				if (in == null) {
					r.put(2, 1);
					break;
				}
				double swap = in.bid * in.point() * in.lot * 0.0001;
				r.put(10, -round2(swap)).put(11, -round2(swap * 0.7)).put(12, 0.0);
				break;
			}
			case 13:
				for (Node n : p.children(1)) {
					String name = n.getString(0);
					r.add(1).put(0, name).put(1, "trader.android.version".equals(name) ? m_AppVersion : "");
				}
				break;
			case 14:
				m_RealForms.add(String.valueOf(p.get(10)));
				break;
			case 23:
				m_PushTokens.put(s.user.login, String.valueOf(p.get(10)));
				break;
			case 27:
				m_CoinActivity.add(s.user.login + " " + p.getInt(10, 0) + " " + p.getInt(11, 0) + " " + p.getString(12));
				break;
			default:
				r.put(2, 1);
			}
		}
		return r;
	}
}
