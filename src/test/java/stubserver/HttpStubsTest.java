package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Each stand-in endpoint through HttpURLConnection at the app's own URLs (hosts file and trust store from the argLine). */
public class HttpStubsTest {

	static class TinyMarket implements Market {
		String registered;
		public String registerDemo(String login) { registered = login; return "pw1"; }
		public Map<String, List<String>> instrumentGroups() {
			Map<String, List<String>> m = new LinkedHashMap<>();
			m.put("Forex", Arrays.asList("EURUSD", "GBPUSD"));
			m.put("Metals", Arrays.asList("GOLD"));
			return m;
		}
		public double[] quote(String s) { return s.equals("EURUSD") ? new double[] { 1.08345, 1.08365, -0.25 } : null; }
	}

	static HttpURLConnection open(String url, String post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (post != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) { os.write(post.getBytes(StandardCharsets.UTF_8)); }
		}
		return c;
	}

	static String body(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	@Test
	public void endpoints() throws Exception {
		TinyMarket market = new TinyMarket();
		HttpStubs stubs = HttpStubs.start(market);
		try {
			HttpURLConnection c = open("https://www.broker.example/system/demo-reg.html?email=demo%40x.example", null);
			assertEquals(200, c.getResponseCode());
			assertEquals("1", c.getHeaderField("x-demo"));
			assertEquals("pw1", c.getHeaderField("x-demo-pwd"));
			assertEquals("demo@x.example", market.registered);

			assertEquals(200, open("http://ya.ru", null).getResponseCode());

			assertEquals("EURUSD;6;EURUSD\r\nGBPUSD;6;GBPUSD\r\nGOLD;3;GOLD\r\n",
					body(open("http://quotes.example:8209/InstrumentList.aspx", "")));
			assertEquals("EURUSD;1.08345;1.08365;-0.25", body(open("http://quotes.example:8209/InstrumentQuote.aspx?symbol=EURUSD", null)));
			assertEquals(404, open("http://quotes.example:8209/InstrumentQuote.aspx?symbol=XXX", null).getResponseCode());

			JSONArray all = new JSONArray(body(open("https://shop.example/catalog/", null)));
			assertEquals(3, all.length());
			JSONArray one = new JSONArray(body(open("https://shop.example/catalog/?id=102", null)));
			assertEquals(1, one.length());
			JSONObject coin = one.getJSONObject(0);
			assertEquals(102, coin.getInt("productid"));
			assertEquals(0.0, coin.optDouble("price_buyout"), 0);
			c = open(coin.getString("thumb"), null);
			assertEquals("image/png", c.getContentType());
			try (InputStream in = c.getInputStream()) { assertEquals(0x89, in.read()); }

			String form = "product_id=102&firstname=Ivan&patronymic=Ivanovich&phone=123&email=i%40x.example&address=Moscow&zone_id=77&quantity=2&source=android";
			JSONObject ok = new JSONObject(body(open("https://shop.example/buy/", form)));
			assertTrue(ok.getBoolean("result"));
			JSONObject bad = new JSONObject(body(open("https://shop.example/buy/", form.replace("phone=123", "phone="))));
			assertEquals(false, bad.getBoolean("result"));
			assertEquals(1, stubs.orders().size());
			assertEquals(ok.getString("order_id"), stubs.orders().get(0).get("order_id"));
			assertEquals("2", stubs.orders().get(0).get("quantity"));
		} finally {
			stubs.close();
		}
	}
}
