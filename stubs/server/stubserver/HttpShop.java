// Stand-in: the coin shop behind https://shop.example/ (catalogue JSON, thumbnails, product pages, orders), served by HttpStubs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * <ul>
 * <li>GET /catalog/ : a JSON array of all coins; /catalog/?id=N : an array with coin N only (empty when unknown).
 * Each coin has the fields CoinData.updateFrom reads. While the shop is set down: 503.</li>
 * <li>GET /thumb/N.png : a small PNG coin drawn here; GET /product/N : the coin's page.</li>
 * <li>POST /buy/ : the form CoinOrder sends; answers {"result":true,"order_id":"N"} and records the
 * order, or {"result":false,"error":...} when a required field is missing or wrong.</li>
 * </ul>
 */
class HttpShop {

	static final String BASE = "https://shop.example/";

	/** Form fields CoinOrder always sends, each required to be non-empty. */
	static final String[] REQUIRED = { "product_id", "firstname", "patronymic", "phone", "email", "address",
			"zone_id", "quantity", "source" };

	private final List<Map<String, String>> m_Coins = new ArrayList<>();
	private final List<Map<String, String>> m_Orders = new CopyOnWriteArrayList<>();
	private final AtomicInteger m_NextOrder = new AtomicInteger(1001);
	/** While set, the catalogue answers 503, as a shop that is down. */
	volatile boolean m_Down;

	HttpShop() {
		coin("101", "Георгий Победоносец", "<p>Инвестиционная монета <b>Банка России</b>.</p>",
				"Двуглавый орёл", "Георгий Победоносец на коне", "Золото", "999", "Россия", "АЦ",
				"Капсула", "7.89", "7.78", "0", "22.6", "1.6", "1000000", "50 рублей", "2018",
				"6300", "6100", "5900");
		coin("102", "Соболь", "<p>Серебряная монета с соболем.</p>", "Герб", "Соболь на ветке",
				"Серебро", "925", "Россия", "Пруф", "Футляр", "33.94", "31.1", "1", "39", "3.3", "0",
				"3 рубля", "2016", "4200", "4000", "0");
		coin("103", "Кленовый лист", "<p>Канадская инвестиционная монета.</p>", "Королева Елизавета II",
				"Кленовый лист", "Серебро", "9999", "Канада", "АЦ", "Без упаковки", "31.11", "31.1", "0",
				"38", "3.29", "0", "5 долларов", "2019", "2500", "2400", "2100");
	}

	private void coin(String id, String name, String description, String obverse, String reverse, String metal,
			String sample, String country, String quality, String packing, String weight, String metalWeight,
			String certificate, String diameter, String thickness, String copies, String par, String year,
			String price, String clubPrice, String buyoutPrice) {
		Map<String, String> c = new LinkedHashMap<>();
		c.put("productid", id);
		c.put("name", name);
		c.put("description", description);
		c.put("description_obverse", obverse);
		c.put("description_reverse", reverse);
		c.put("metal_name", metal);
		c.put("sample_name", sample);
		c.put("country_name", country);
		c.put("quality_name", quality);
		c.put("packing_name", packing);
		c.put("thumb", BASE + "thumb/" + id + ".png");
		c.put("zmd_weight", weight);
		c.put("zmd_k_g", metalWeight);
		c.put("zmd_certificate", certificate);
		c.put("zmd_diameter", diameter);
		c.put("zmd_thickness", thickness);
		c.put("zmd_copies", copies);
		c.put("zmd_par", par);
		c.put("zmd_year", year);
		c.put("href", BASE + "product/" + id);
		c.put("price", price);
		c.put("price_club", clubPrice);
		c.put("price_buyout", buyoutPrice);
		m_Coins.add(c);
	}

	void addContexts(HttpServer server) {
		server.createContext("/catalog/", HttpStubs.guard(this::catalogue));
		server.createContext("/thumb/", HttpStubs.guard(this::thumbnail));
		server.createContext("/product/", HttpStubs.guard(this::product));
		server.createContext("/buy/", HttpStubs.guard(this::buy));
	}

	List<Map<String, String>> orders() {
		return Collections.unmodifiableList(new ArrayList<>(m_Orders));
	}

	private Map<String, String> find(String id) {
		for (Map<String, String> c : m_Coins)
			if (c.get("productid").equals(id)) return c;
		return null;
	}

	private void catalogue(HttpExchange ex) throws IOException {
		if (m_Down) {
			HttpStubs.reply(ex, 503, "text/plain", "shop is down");
			return;
		}
		String id = HttpStubs.query(ex).get("id");
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, String> c : m_Coins) {
			if (id != null && !id.equals("-1") && !id.equals(c.get("productid"))) continue;
			if (sb.length() > 1) sb.append(',');
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, String> f : c.entrySet()) {
				if (!first) sb.append(',');
				first = false;
				boolean number = f.getKey().equals("productid") || f.getKey().startsWith("price");
				sb.append(json(f.getKey())).append(':').append(number ? f.getValue() : json(f.getValue()));
			}
			sb.append('}');
		}
		HttpStubs.reply(ex, 200, "application/json; charset=utf-8", sb.append(']').toString());
	}

	private void product(HttpExchange ex) throws IOException {
		Map<String, String> c = find(ex.getRequestURI().getPath().substring("/product/".length()));
		if (c == null) {
			HttpStubs.reply(ex, 404, "text/plain", "no such coin");
			return;
		}
		HttpStubs.reply(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + c.get("name") + "</h1>"
				+ c.get("description") + "</body></html>");
	}

	private void thumbnail(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/thumb/".length());
		Map<String, String> c = name.endsWith(".png") ? find(name.substring(0, name.length() - 4)) : null;
		if (c == null) {
			HttpStubs.reply(ex, 404, "text/plain", "no such coin");
			return;
		}
		boolean gold = c.get("metal_name").equals("Золото");
		HttpStubs.reply(ex, 200, "image/png", png(64, gold ? 0xD4AF37 : 0xC0C0C0));
	}

	private void buy(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			HttpStubs.reply(ex, 405, "text/plain", "POST only");
			return;
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = HttpStubs.form(body);
		String error = null;
		for (String field : REQUIRED)
			if (error == null && (form.get(field) == null || form.get(field).trim().isEmpty()))
				error = "missing " + field;
		if (error == null && find(form.get("product_id")) == null)
			error = "unknown product_id";
		if (error == null && !(form.get("quantity").matches("\\d{1,4}") && Integer.parseInt(form.get("quantity")) > 0))
			error = "bad quantity";
		if (error == null && !form.get("zone_id").matches("-?\\d{1,9}"))
			error = "bad zone_id";
		if (error == null && !form.get("email").contains("@"))
			error = "bad email";
		if (error != null) {
			HttpStubs.reply(ex, 200, "application/json; charset=utf-8", "{\"result\":false,\"error\":" + json(error) + "}");
			return;
		}
		String orderId = Integer.toString(m_NextOrder.getAndIncrement());
		Map<String, String> order = new LinkedHashMap<>(form);
		order.put("order_id", orderId);
		m_Orders.add(Collections.unmodifiableMap(order));
		HttpStubs.reply(ex, 200, "application/json; charset=utf-8", "{\"result\":true,\"order_id\":\"" + orderId + "\"}");
	}

	static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20 || ch == '<' || ch == '>') sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"').toString();
	}

	/** A size x size RGB PNG: a coin of this colour on white. */
	static byte[] png(int size, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			double r = size / 2.0;
			for (int y = 0; y < size; y++) {
				z.write(0); // no filter
				for (int x = 0; x < size; x++) {
					double dx = x + 0.5 - r, dy = y + 0.5 - r;
					int c = dx * dx + dy * dy < (r - 2) * (r - 2) ? rgb : 0xFFFFFF;
					z.write(c >> 16);
					z.write(c >> 8 & 0xFF);
					z.write(c & 0xFF);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, deflate, no filter, no interlace
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
