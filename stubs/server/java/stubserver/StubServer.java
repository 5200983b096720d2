// Stands in for the app's backend: the /ice/ API over HTTP and HTTPS, state in memory, seeded from stubserver/data.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;

public class StubServer implements HttpHandler {

	static final ObjectMapper M = new ObjectMapper();
	static final List<String> QUESTS = Arrays.asList("REGIST", "QUERY", "ADDFAVORITE", "VIEWTOPIC", "VIEWCATEGORY");
	static final String[] QUEST_TEXTS = {"注册登录", "搜索商品", "收藏商品", "查看热门专题", "查看热门分类"};
	static final String PARTNER_KEY = "YOUR_WX_PARTNER_KEY";

	HttpServer http;
	HttpsServer https;
	final JsonNode data;
	final Map<Long, ObjectNode> items = new LinkedHashMap<>();
	final Map<String, JsonNode> topics = new LinkedHashMap<>();
	final Map<Long, JsonNode> free = new LinkedHashMap<>();
	final Map<Long, ObjectNode> mall = new LinkedHashMap<>();
	final List<User> users = new ArrayList<>();
	final Map<String, User> sessions = new HashMap<>();
	final Map<String, String[]> codes = new HashMap<>();
	final List<String> logs = new ArrayList<>();
	final List<String> shortUrls = new ArrayList<>();
	long seq = 1000;
	/** A test's call: the reply to this path is a portal's HTML page instead of JSON. */
	public volatile String brokenPath;
	/** Set by a test through reply(). */
	String replyPath, replyBody;
	int replyCode;

	static class User {
		long id;
		String phone, passwd, key, nickname;
		Set<Long> favs = new LinkedHashSet<>();
		List<Map<String, Object>> records = new ArrayList<>(), orders = new ArrayList<>(), freeOrders = new ArrayList<>();
		List<ObjectNode> addresses = new ArrayList<>();
	}

	static class Fail extends RuntimeException {
		Fail(String error) {
			super(error);
		}
	}

	class Req {
		String method, path, body, base, sid, sidOut;
		Map<String, String> q = new HashMap<>();

		Req(HttpExchange ex) throws Exception {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath().replaceFirst("^/ice/", "").replaceFirst("/$", "");
			parse(ex.getRequestURI().getRawQuery());
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			for (int n; (n = in.read()) >= 0; ) b.write(n);
			body = b.toString("UTF-8");
			if (!body.startsWith("{")) parse(body);
			sid = ex.getRequestHeaders().getFirst("sid");
			if (sid == null) sid = q.get("sid");
			String host = ex.getRequestHeaders().containsKey("Host") ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1";
			host = host.lastIndexOf(':') > host.lastIndexOf(']') ? host.substring(0, host.lastIndexOf(':')) : host;
			base = "http://" + host + (getHttpPort() == 80 ? "" : ":" + getHttpPort()) + "/ice/";
		}

		void parse(String s) {
			if (s != null) for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
			}
		}

		String p(String name) {
			String v = q.get(name);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		int i(String name, int def) {
			return p(name) == null ? def : Integer.parseInt(p(name));
		}

		long l(String name) {
			String v = p(name);
			check(v != null && v.matches("-?\\d+"), "invalid " + name);
			return Long.parseLong(v);
		}
	}

	StubServer() throws Exception {
		data = M.readTree(StubServer.class.getResourceAsStream("/stubserver/data.json"));
		for (JsonNode n : data.get("items")) {
			ObjectNode it = (ObjectNode) n;
			long id = it.get("id").getLongValue();
			if (!it.has("retainPrice")) it.put("retainPrice", it.get("price").getDoubleValue());
			double price = it.get("retainPrice").getDoubleValue();
			it.put("transPrice", price);
			it.put("ratio", String.format(Locale.US, "%.1f", price * 10 / it.get("originPrice").getDoubleValue()));
			it.put("numId", 40000000000L + id);
			it.put("detailUrl", (it.get("sourceType").getIntValue() == 1 ? "http://detail.tmall.com/item.htm?id=" : "http://item.taobao.com/item.htm?id=") + (40000000000L + id));
			for (String d : new String[]{"ldpi", "mdpi", "hdpi", "full"}) it.put(d + "PicUrl", "pic/item" + id + "_" + d + ".png");
			items.put(id, it);
		}
		for (JsonNode t : data.get("topics")) topics.put(t.get("path").getTextValue(), t);
		for (JsonNode f : data.get("free")) free.put(f.get("id").getLongValue(), f);
		for (JsonNode m : data.get("mall")) mall.put(m.get("id").getLongValue(), (ObjectNode) m);
	}

	public static StubServer start(int httpPort, int httpsPort) throws Exception {
		StubServer s = new StubServer();
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore())) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		s.http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		s.https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
		s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.http.createContext("/", s);
		s.https.createContext("/", s);
		s.http.start();
		s.https.start();
		return s;
	}

	static String keyStore() {
		return System.getProperty("javax.net.ssl.trustStore", "target/stub-server.p12");
	}

	public static void main(String[] args) throws Exception {
		File ks = new File(keyStore());
		if (!ks.exists()) {
			ks.getAbsoluteFile().getParentFile().mkdirs();
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
					"-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass",
					System.getProperty("javax.net.ssl.trustStorePassword", "stubpass")).inheritIO().start().waitFor();
		}
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? Integer.parseInt(args[1]) : 443);
		System.out.println("stub server: http " + s.getHttpPort() + ", https " + s.getHttpsPort());
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getHttpsPort() {
		return https.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/** A test's call: until called with a null path, the reply to path has this status and body ("" for none). */
	public synchronized void reply(String path, int code, String body) {
		replyPath = path;
		replyCode = code;
		replyBody = body;
	}

	public synchronized String lastCode(String phone) {
		String[] c = codes.get(phone);
		return c == null ? null : c[0];
	}

	public synchronized List<String> logs() {
		return new ArrayList<>(logs);
	}

	public synchronized Set<Long> favorites(long userId) {
		return new LinkedHashSet<>(user(userId).favs);
	}

	public synchronized List<Map<String, Object>> orders(long userId) {
		return new ArrayList<>(user(userId).orders);
	}

	/** The payment stand-in: an order stays unpaid until a test calls this. */
	public synchronized void setPaid(String orderSN) {
		for (User u : users)
			for (Map<String, Object> o : u.orders)
				if (orderSN.equals(o.get("orderSN"))) {
					o.put("payStatus", "PAYED");
					o.put("userOrderComState", "PAYED");
				}
	}

	/** Adds a points record (type, text, points) to a user, dated at the given time. */
	public synchronized void addRecord(long userId, int type, String text, int points, long time) {
		earn(user(userId), type, text, points);
		user(userId).records.get(user(userId).records.size() - 1).put("createTime", time);
	}

	User user(long id) {
		for (User u : users) if (u.id == id) return u;
		throw new Fail("no exist");
	}

	static void check(boolean ok, String error) {
		if (!ok) throw new Fail(error);
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object data) {
		return map("status", "success", "data", data);
	}

	static Map<String, Object> page(List<?> all, int page, int size) {
		int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
		return map("total", all.size(), "totalPage", (all.size() + size - 1) / size,
				"result", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			Req r = new Req(ex);
			byte[] out;
			String type = "application/json; charset=UTF-8";
			int code = 200;
			synchronized (this) {
				if (r.path.startsWith("pic/")) {
					out = png(r.path);
					type = "image/png";
				} else if (r.path.equals("pay/unifiedorder")) {
					out = unifiedOrder(r.body).getBytes("UTF-8");
					type = "text/xml; charset=UTF-8";
				} else if (r.path.equals(brokenPath)) {
					out = "<html><body>Wi-Fi login</body></html>".getBytes("UTF-8");
					type = "text/html";
				} else if (r.path.equals(replyPath)) {
					out = replyBody.getBytes("UTF-8");
					code = replyCode;
				} else if (r.path.matches("s/\\d+") && Integer.parseInt(r.path.substring(2)) < shortUrls.size()) {
					ex.getResponseHeaders().set("Location", shortUrls.get(Integer.parseInt(r.path.substring(2))));
					out = new byte[0];
					code = 302;
				} else {
					Object res;
					try {
						res = route(r);
					} catch (Fail f) {
						res = map("status", "error", "error", f.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						res = map("status", "error", "error", "server exception");
					}
					if (res == null) code = 404;
					out = res == null ? new byte[0] : M.writeValueAsBytes(abs(M.valueToTree(res), r.base));
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
			if (r.sidOut != null) ex.getResponseHeaders().set("sid", r.sidOut);
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** Turns every picture path of the data ("pic/...") into a URL on this server. */
	static JsonNode abs(JsonNode n, String base) {
		if (n.isTextual() && n.getTextValue().startsWith("pic/")) return new TextNode(base + n.getTextValue());
		if (n.isObject()) for (Iterator<Map.Entry<String, JsonNode>> it = n.getFields(); it.hasNext(); ) {
			Map.Entry<String, JsonNode> e = it.next();
			e.setValue(abs(e.getValue(), base));
		}
		if (n.isArray()) for (int i = 0; i < n.size(); i++) ((ArrayNode) n).set(i, abs(n.get(i), base));
		return n;
	}

	static byte[] png(String path) throws Exception {
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
		for (int y = 0; y < 160; y++) for (int x = 0; x < 240; x++) img.setRGB(x, y, x < 4 || y < 4 || x > 235 || y > 155 ? 0xffffff : rgb);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}

	Object route(Req r) throws Exception {
		String p = r.path;
		boolean post = r.method.equals("POST");
		if (p.startsWith("v1/topic/")) return topic(p.substring(9));
		if (p.matches("free_item/\\d+")) {
			JsonNode f = free.get(Long.parseLong(p.substring(10)));
			check(f != null, "no exist");
			ObjectNode d = M.createObjectNode();
			d.putAll((ObjectNode) f);
			d.put("mainPicUrl", "pic/free" + f.get("id") + "_main.png");
			return ok(d);
		}
		if (p.matches("detail/v1/\\d+(/record)?")) {
			ObjectNode m = mall.get(Long.parseLong(p.split("/")[2]));
			check(m != null, "no exist");
			return ok(p.endsWith("record") ? sellRecords(m) : shopItem(m));
		}
		switch (p) {
		case "user/v2/registVCode": {
			String phone = phone(r), type = r.p("type");
			check(!"reg".equals(type) || byPhone(phone) == null, "exist phone");
			check(!"findPass".equals(type) || byPhone(phone) != null, "no exist");
			String code = String.valueOf(100000 + new Random().nextInt(900000));
			codes.put(phone, new String[]{code, type});
			System.out.println("SMS code for " + phone + " (" + type + "): " + code);
			return ok(null);
		}
		case "user/v2/register": {
			String phone = phone(r);
			check(byPhone(phone) == null, "exist phone");
			vcode(r, phone, "reg");
			User u = newUser();
			u.phone = phone;
			u.passwd = r.p("passwd");
			return login(r, u);
		}
		case "user/v2/login": {
			User u = byPhone(r.p("phone"));
			check(u != null, "no exist");
			check(u.passwd != null && u.passwd.equals(r.p("passwd")), "error password");
			return login(r, u);
		}
		case "user/v2/quick_login": {
			String phone = phone(r);
			vcode(r, phone, "quickLogin");
			User u = byPhone(phone);
			if (u == null) (u = newUser()).phone = phone;
			return login(r, u);
		}
		case "user/v2/findPasswd": {
			User u = byPhone(r.p("phone"));
			check(u != null, "no exist");
			vcode(r, u.phone, "findPass");
			u.passwd = r.p("passwd");
			return login(r, u);
		}
		case "user/v2/logout":
			sessions.remove(r.sid);
			return ok(null);
		case "third_part_auth/wechat":
			return third(r, "wechat:" + need(r, "code"), "wx_" + r.p("code"));
		case "third_part_auth/qq":
			need(r, "access_token");
			return third(r, "qq:" + need(r, "openid"), "qq_" + r.p("openid"));
		case "third_part_auth/taobao":
			return third(r, "taobao:" + need(r, "id"), need(r, "nick"));
		case "v2/item":
			return itemList(r);
		case "v1/shuffling": {
			List<Object> l = new ArrayList<>();
			for (JsonNode t : data.get("shuffling")) l.add(map("picUrl", "pic/" + t.getTextValue() + "_main.png", "path", t.getTextValue()));
			return ok(l);
		}
		case "v1/topics": {
			List<Object> l = new ArrayList<>();
			for (JsonNode t : topics.values())
				l.add(map("path", t.get("path"), "listPicUrl", "pic/" + t.get("path").getTextValue() + "_list.png", "listTitle", t.get("title")));
			return ok(map("title", "热门专题", "topics", page(l, r.i("page", 1), 5)));
		}
		case "food_page/v1": {
			JsonNode f = data.get("food");
			String path = f.get("shuffling").getTextValue();
			List<ObjectNode> hot = items.values().stream().filter(it -> it.get("cid").getIntValue() == 2)
					.sorted((a, b) -> b.get("volume").getIntValue() - a.get("volume").getIntValue()).limit(4).map(this::pub).collect(Collectors.toList());
			return ok(map("shufflingModel", map("picUrl", "pic/" + path + "_main.png", "path", path), "specialTopics", f.get("topics"), "hotItems", hot));
		}
		case "free_item/list": {
			List<Object> l = new ArrayList<>();
			for (JsonNode f : free.values()) l.add(map("id", f.get("id"), "title", f.get("title"), "points", f.get("points"), "thumbPic", "pic/free" + f.get("id") + "_thumb.png"));
			return ok(l);
		}
		case "wx_pay_callback/pay_param":
			return payParam(r);
		case "log_receiver/receive":
			logs.add(new TreeMap<>(r.q).toString());
			return ok(null);
		case "short_url": {
			shortUrls.add(r.p("url_long") != null ? r.p("url_long") : need(r, "url"));
			return map("urls", Collections.singletonList(map("url_short", r.base + "s/" + (shortUrls.size() - 1))));
		}
		}
		User u = sessions.get(r.sid);
		if (!p.matches("(favorite|points|address|order)(/.*)?")) return null;
		check(u != null, "no login");
		switch (p) {
		case "favorite/add":
			check(items.containsKey(r.l("itemId")), "no exist");
			u.favs.add(r.l("itemId"));
			return ok(null);
		case "favorite/delete":
			u.favs.remove(r.l("itemId"));
			return ok(null);
		case "favorite/batch_add":
			for (String id : need(r, "itemIds").split(",")) if (items.containsKey(Long.parseLong(id.trim()))) u.favs.add(Long.parseLong(id.trim()));
			return ok(null);
		case "favorite/get": {
			List<Long> ids = new ArrayList<>(u.favs);
			Collections.reverse(ids);
			return ok(ids.stream().map(id -> pub(items.get(id))).collect(Collectors.toList()));
		}
		case "favorite/item_ids":
			return ok(u.favs);
		case "points/daily_sign": {
			LocalDate today = LocalDate.now();
			if (streak(u, today) > 0) return ok(0);
			int k = streak(u, today.minusDays(1)) + 1;
			if (r.i("type", 0) == 1 && total(u) == 0) earn(u, 100, "首签奖励", 100);
			earn(u, 0, "每日签到", reward(k));
			return ok(reward(k + 1));
		}
		case "points/points":
			return ok(total(u));
		case "points/points_next_sign": {
			int s = streak(u, LocalDate.now()), k = streak(u, LocalDate.now().minusDays(1)) + 1;
			return ok(map("totalPoints", total(u), "todaySign", s > 0 ? 0 : reward(k), "tomorrowSign", s > 0 ? reward(s + 1) : reward(k + 1)));
		}
		case "points/list": {
			int type = r.i("type", -1);
			String from = r.p("sDate"), to = r.p("eDate");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> rec : u.records) {
				int pts = (Integer) rec.get("points");
				String day = day(rec).toString();
				if ((type == -1 || type == 0 && rec.get("type").equals(0) || type == 1 && pts > 0 || type == 2 && pts < 0)
						&& (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)) l.add(0, rec);
			}
			return ok(l);
		}
		case "points/quest": {
			if (!post) return ok(u.records.stream().filter(rec -> (Integer) rec.get("type") / 100 == 1 && !rec.get("type").equals(100)).collect(Collectors.toList()));
			int i = QUESTS.indexOf(r.p("quest"));
			check(i >= 0, "invalid quest");
			for (Map<String, Object> rec : u.records) check(!rec.get("type").equals(101 + i), "quest done");
			earn(u, 101 + i, "完成任务：" + QUEST_TEXTS[i], 20);
			return ok(null);
		}
		case "address":
			if (!post) return ok(u.addresses);
			ObjectNode a = address(u, (ObjectNode) M.readTree(r.body));
			a.put("id", ++seq);
			u.addresses.add(a);
			return ok(a);
		case "address/update": {
			ObjectNode in = (ObjectNode) M.readTree(r.body), old = addressById(u, in.path("id").getLongValue());
			u.addresses.set(u.addresses.indexOf(old), address(u, in));
			return ok(null);
		}
		case "address/remove":
			u.addresses.remove(addressById(u, r.l("addressId")));
			return ok(null);
		case "address/default":
			return ok(u.addresses.stream().filter(ad -> ad.path("isDefault").getIntValue() == 1).findFirst().orElse(null));
		case "order/v1":
			return ok(createOrder(u, M.readTree(r.body)));
		case "order/v1/get":
			return ok(order(u, r.l("orderId")));
		case "order/v1/list": {
			String state = r.p("state");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> o : u.orders) if (state == null || state.equals(o.get("userOrderComState"))) l.add(0, o);
			return page(l, r.i("page", 1), r.i("pageSize", 20));
		}
		case "order/v1/cancel": {
			Map<String, Object> o = order(u, r.l("orderId"));
			Object state = o.get("userOrderComState");
			check(state.equals("WAITINGFORPAY") || state.equals("PAYED") || state.equals("PREPARING"), "invalid state");
			if (state.equals("WAITINGFORPAY")) for (Object g : (List<?>) o.get("goodsModels")) stock((JsonNode) g).put("storge", stock((JsonNode) g).get("storge").getIntValue() + ((JsonNode) g).get("goodsNumber").getIntValue());
			o.put("userOrderComState", "PAYED".equals(o.get("payStatus")) ? "REFUNDING" : "CANCEL");
			return ok(null);
		}
		case "order/free_item":
			if (!post) {
				int status = r.i("status", -1);
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> o : u.freeOrders) if (status == -1 || o.get("status").equals(status)) l.add(0, o);
				return ok(page(l, r.i("page", 1), 20));
			}
			JsonNode f = free.get(r.l("freeItemId"));
			check(f != null, "no exist");
			check(r.p("name") != null, "invalid name");
			check(r.p("mobile") != null && r.p("mobile").matches("1\\d{10}"), "invalid phone");
			check(f.get("needAccount").getIntValue() != 0 || r.p("account") != null, "invalid account");
			check(total(u) >= f.get("points").getIntValue(), "not enough points");
			earn(u, 200, "兑换" + f.get("title").getTextValue(), -f.get("points").getIntValue());
			u.freeOrders.add(map("id", ++seq, "title", f.get("title"), "thumbPic", "pic/free" + f.get("id") + "_thumb.png", "createTime", System.currentTimeMillis(), "points", f.get("points"), "status", 0));
			return ok(String.valueOf(seq));
		}
		return null;
	}

	ObjectNode pub(ObjectNode it) {
		ObjectNode c = M.createObjectNode();
		c.putAll(it);
		return c.remove(Arrays.asList("cid", "tagId", "created"));
	}

	Object itemList(Req r) {
		int cid = r.i("cid", 0), tag = r.i("tagId", -1);
		String kw = r.p("keyword"), sort = r.p("sortBy"), max = r.p("max_price");
		List<ObjectNode> l = new ArrayList<>();
		for (ObjectNode it : items.values()) {
			String text = (it.get("title").getTextValue() + " " + it.path("tags")).toLowerCase();
			if ((cid <= 0 || it.get("cid").getIntValue() == cid) && (tag < 0 || it.path("tagId").getIntValue() == tag)
					&& (max == null || it.get("retainPrice").getDoubleValue() <= Double.parseDouble(max))
					&& (kw == null || text.contains(kw.trim().toLowerCase()))) l.add(pub(it));
		}
		if (sort != null) {
			String f = sort.equals("creation_time") ? "created" : sort.equals("price") ? "retainPrice" : sort;
			Comparator<ObjectNode> c = Comparator.comparingDouble(it -> items.get(it.get("id").getLongValue()).path(f).asDouble());
			l.sort("false".equals(r.p("desc")) ? c : c.reversed());
		}
		return ok(page(l, r.i("page", 1), r.i("pageSize", 20)));
	}

	Object topic(String path) {
		JsonNode t = topics.get(path);
		check(t != null, "no exist");
		List<ObjectNode> l = new ArrayList<>();
		for (JsonNode id : t.get("items")) {
			ObjectNode it = pub(items.get(id.getLongValue()));
			it.put("itemId", id.getLongValue());
			it.put("bigPicUrl", "pic/item" + id + "_big.png");
			l.add(it);
		}
		return ok(map("title", t.get("title"), "type", t.get("type"), "mainPicUrl", "pic/" + path + "_main.png", "subTitle", t.get("subTitle"), "items", l));
	}

	User byPhone(String phone) {
		for (User u : users) if (phone != null && phone.equals(u.phone)) return u;
		return null;
	}

	User newUser() {
		User u = new User();
		u.id = 10001 + users.size();
		users.add(u);
		return u;
	}

	String phone(Req r) {
		String phone = r.p("phone");
		check(phone != null && phone.matches("1\\d{10}"), "invalid phone");
		return phone;
	}

	String need(Req r, String name) {
		check(r.p(name) != null, "invalid " + name);
		return r.p(name);
	}

	void vcode(Req r, String phone, String type) {
		String[] c = codes.get(phone);
		check(c != null && c[0].equals(r.p("vCode")) && type.equals(c[1]), "invalid vcode");
		codes.remove(phone);
	}

	Object login(Req r, User u) {
		r.sidOut = UUID.randomUUID().toString().replace("-", "");
		sessions.put(r.sidOut, u);
		return ok(map("id", u.id, "phone", u.phone));
	}

	Object third(Req r, String key, String nickname) {
		User u = null;
		for (User x : users) if (key.equals(x.key)) u = x;
		if (u == null) {
			u = newUser();
			u.key = key;
			u.nickname = nickname;
		}
		login(r, u);
		return ok(map("userId", u.id, "nickname", u.nickname, "avatar", "pic/avatar" + u.id + ".png"));
	}

	static LocalDate day(Map<String, Object> rec) {
		return Instant.ofEpochMilli((Long) rec.get("createTime")).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** Days signed in a row, ending on the given day. */
	static int streak(User u, LocalDate d) {
		Set<LocalDate> days = new HashSet<>();
		for (Map<String, Object> rec : u.records) if (rec.get("type").equals(0)) days.add(day(rec));
		int n = 0;
		while (days.contains(d.minusDays(n))) n++;
		return n;
	}

	static int reward(int dayInRow) {
		return Math.min(dayInRow, 5);
	}

	static int total(User u) {
		return u.records.stream().mapToInt(rec -> (Integer) rec.get("points")).sum();
	}

	static void earn(User u, int type, String text, int points) {
		u.records.add(map("type", type, "typeText", text, "points", points, "createTime", System.currentTimeMillis()));
	}

	ObjectNode address(User u, ObjectNode in) {
		in.retain("id", "consignee", "mobile", "province", "city", "district", "address", "zipcode", "isDefault").put("userId", u.id);
		check(in.path("consignee").getTextValue() != null && in.path("address").getTextValue() != null, "invalid address");
		if (in.path("isDefault").getIntValue() == 1) for (ObjectNode a : u.addresses) a.put("isDefault", 0);
		return in;
	}

	ObjectNode addressById(User u, long id) {
		for (ObjectNode a : u.addresses) if (a.get("id").getLongValue() == id) return a;
		throw new Fail("no exist");
	}

	Map<String, Object> order(User u, long id) {
		for (Map<String, Object> o : u.orders) if (o.get("id").equals(id)) return o;
		throw new Fail("no exist");
	}

	/** The node holding the stock an order line takes from: the product, or the mall item when it has none. */
	ObjectNode stock(JsonNode g) {
		ObjectNode m = mall.get(g.path("goodsId").getLongValue());
		check(m != null, "no exist");
		if (m.path("products").size() == 0) return m;
		for (JsonNode pr : m.get("products")) if (pr.get("id").getLongValue() == g.path("productId").getLongValue()) return (ObjectNode) pr;
		throw new Fail("invalid product");
	}

	Object createOrder(User u, JsonNode in) {
		check(in.path("goodsModels").size() > 0, "invalid goods");
		ObjectNode a = (ObjectNode) in.get("address");
		check(a != null && a.path("consignee").getTextValue() != null, "invalid address");
		int amount = 0;
		List<ObjectNode> goods = new ArrayList<>();
		for (JsonNode g : in.get("goodsModels")) {
			int n = g.path("goodsNumber").getIntValue();
			check(n > 0 && stock(g).get("storge").getIntValue() >= n, "storge not enough");
			ObjectNode m = mall.get(g.get("goodsId").getLongValue()), it = items.get(m.get("item").getLongValue());
			ObjectNode line = ((ObjectNode) g).retain("goodsId", "goodsNumber", "goodsAttr", "goodsAttrIds", "productId", "picUrl");
			line.put("goodsName", it.get("title").getTextValue());
			line.put("goodsSN", m.get("sn").getTextValue());
			line.put("goodsPrice", (int) Math.round(it.get("retainPrice").getDoubleValue() * 100));
			line.put("marketPrice", (int) Math.round(it.get("originPrice").getDoubleValue() * 100));
			amount += line.get("goodsPrice").getIntValue() * n;
			goods.add(line);
		}
		for (ObjectNode g : goods) stock(g).put("storge", stock(g).get("storge").getIntValue() - g.get("goodsNumber").getIntValue());
		long id = ++seq;
		String sn = LocalDate.now().toString().replace("-", "") + id;
		u.orders.add(map("id", id, "userId", u.id, "orderSN", sn, "orderAmount", amount, "userOrderComState", "WAITINGFORPAY", "payStatus", "UNPAYED",
				"createDate", System.currentTimeMillis(), "remark", in.path("remark").getTextValue(), "postId", null, "postComTxt", null,
				"device", in.path("device").getTextValue(), "address", a.retain("id", "userId", "consignee", "mobile", "province", "city", "district", "address", "zipcode", "isDefault"), "goodsModels", goods));
		return sn;
	}

	Object shopItem(ObjectNode m) {
		ObjectNode s = M.createObjectNode(), it = items.get(m.get("item").getLongValue());
		s.putAll(m);
		s.remove(Arrays.asList("item", "sold"));
		for (String f : new String[]{"title", "originPrice", "volume", "ratio"}) s.put(f, it.get(f));
		s.put("price", it.get("retainPrice"));
		s.put("itemId", m.get("id"));
		int storge = m.get("storge").getIntValue();
		for (JsonNode pr : m.path("products")) storge += pr.get("storge").getIntValue();
		s.put("storge", storge);
		return s;
	}

	Object sellRecords(ObjectNode m) {
		List<Object> l = new ArrayList<>();
		double price = items.get(m.get("item").getLongValue()).get("retainPrice").getDoubleValue();
		for (JsonNode s : m.get("sold")) l.add(map("maskPhone", mask(s.get("phone").getTextValue()), "createTime", s.get("createTime"), "price", price, "count", s.get("count"), "detail", s.get("detail")));
		for (User u : users)
			for (Map<String, Object> o : u.orders)
				for (Object g : (List<?>) o.get("goodsModels"))
					if ("PAYED".equals(o.get("payStatus")) && ((JsonNode) g).get("goodsId").getLongValue() == m.get("id").getLongValue())
						l.add(0, map("maskPhone", mask(u.phone), "createTime", o.get("createDate"), "price", ((JsonNode) g).get("goodsPrice").getIntValue() / 100.0,
								"count", ((JsonNode) g).get("goodsNumber"), "detail", ((JsonNode) g).path("goodsAttr").getTextValue()));
		return l;
	}

	static String mask(String phone) {
		return phone == null || phone.length() < 11 ? "***" : phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** WeChat Pay's unified order, for a test that sends the app's call to it here: a prepay id for an unpaid order. */
	String unifiedOrder(String xml) {
		// Only an out_trade_no wrapped in CDATA is found, though WeChat Pay also accepts the plain
		// element. Without CDATA, replaceAll leaves the whole body as the order number, no order
		// matches, and the FAIL reply is sent.
		String sn = xml.replaceAll("(?s).*<out_trade_no><!\\[CDATA\\[(.*?)]]>.*", "$1");
		for (User u : users)
			for (Map<String, Object> o : u.orders)
				if (o.get("orderSN").equals(sn) && "UNPAYED".equals(o.get("payStatus")))
					return "<xml><return_code>SUCCESS</return_code><mch_id>YOUR_WX_PARTNER_ID</mch_id><nonce_str>" + UUID.randomUUID().toString().replace("-", "")
							+ "</nonce_str><prepay_id>wx" + sn + "</prepay_id></xml>";
		// WeChat Pay reports a business failure such as ORDERPAID with return_code SUCCESS,
		// result_code FAIL and err_code. Here return_code itself is FAIL and only err_code_des is
		// set, and an order number that matches no order gets this same reply.
		return "<xml><return_code>FAIL</return_code><err_code_des>ORDERPAID</err_code_des></xml>";
	}

	Object payParam(Req r) throws Exception {
		Map<String, Object> o = null;
		for (User u : users) for (Map<String, Object> x : u.orders) if (x.get("orderSN").equals(r.p("outTradNo"))) o = x;
		check(o != null, "no exist");
		check("UNPAYED".equals(o.get("payStatus")), "invalid state");
		Map<String, Object> m = new TreeMap<>(map("appid", "YOUR_WX_APP_ID", "mch_id", "YOUR_WX_PARTNER_ID", "nonce_str", UUID.randomUUID().toString().replace("-", ""),
				"body", need(r, "title"), "out_trade_no", o.get("orderSN"), "total_fee", o.get("orderAmount"), "spbill_create_ip", "127.0.0.1",
				"notify_url", r.base + "wx_pay_callback/notify", "trade_type", "APP"));
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : m.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		StringBuilder sign = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(sb.append("key=").append(PARTNER_KEY).toString().getBytes("UTF-8"))) sign.append(String.format("%02X", b));
		m.put("sign", sign.toString());
		m.put("partner_key", PARTNER_KEY);
		return ok(m);
	}
}
