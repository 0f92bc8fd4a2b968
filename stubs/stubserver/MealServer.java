// Stand-in for the app's backend server (not served): a loopback HTTP server doing the work of each endpoint on in-memory state.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Endpoints are served at /api/&lt;AppAttrAPI field in lower case&gt; (form POST, multipart for imageupload,
 * JSON body for requploadcontactphone); replies are {status, message, data, time}. Uploaded files are
 * served back at /files/, QR codes at /qr?c=. Groups live in the EaseMob stand-in's EMGroupManager store.
 * The public methods let tests read and set up the state.
 */
public class MealServer implements HttpHandler {
	private static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000; // token 有效期 30 天
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private HttpServer server;
	private long nextId = 100001; // 账号、群组、消息、饭局共用的编号
	private final Map<String, Account> accounts = new LinkedHashMap<>(); // oauthId -> 账号
	private final Map<String, String> codes = new HashMap<>(); // 手机 -> 验证码
	private final List<String> groupIds = new ArrayList<>(); // 本服务建的群
	private final Map<String, String> mealContents = new HashMap<>(); // mealContentKey -> mealContent
	private final Map<Long, String> weddingMeals = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final OlderApi older = new OlderApi(this, accounts); // 旧版接口 /index.php/…, /2/, /v1/
	private final Map<String, Integer> charges = new HashMap<>(); // chargeKey -> 金额 (分)
	private final List<JsonObject> favours = new ArrayList<>();
	private String latestVersion, downloadUrl, updateDescription;
	private boolean forcedUpdate;

	static class Account {
		long yuefanId;
		String nickname = "", avatarUrl = "", yuefanToken, phoneId;
		int userSex;
		long yuefanTokenExpired;
		boolean isUserVerified;
		transient long configId = 1;
		transient JsonElement configContent = new JsonParser().parse("{\"topUserList\":[],\"ignoreUserList\":[]}");
		transient Map<String, String> contacts = new HashMap<>(); // 通讯录: 手机 -> 名字
		transient List<JsonObject> notices = new ArrayList<>(), mealCodes = new ArrayList<>();
		transient int meals;
	}

	/** A reply with an error status. */
	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public static MealServer start() throws IOException {
		return start(0);
	}

	public static MealServer start(int port) throws IOException {
		MealServer s = new MealServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public String host() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).host());
	}

	/* ---------------- 测试用的查看/设置方法 ---------------- */

	/** The older API's state (index.php/… paths) on these accounts. */
	public OlderApi older() {
		return older;
	}

	/** Serves data at /files/name, as an upload would; returns its URL. */
	public synchronized String addFile(String name, byte[] data) {
		files.put(name, data);
		return host() + "files/" + name;
	}

	/** A new random name for an uploaded file, keeping the extension of its file name. */
	static String fileName(String uploadName) {
		return UUID.randomUUID().toString().replace("-", "") + uploadName.replaceAll("^.*?(\\.\\w+)?$", "$1");
	}

	/** The code REQGETCODE issued for the phone (no SMS is sent), or null. */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	/** Signs in (or finds) the account of oauthId as a WeChat login would; returns its JSON. */
	public synchronized String login(String oauthId, String nickname, String phoneId) {
		Map<String, String> p = new HashMap<>();
		p.put("oauthType", "1");
		p.put("oauthId", oauthId);
		p.put("oauthExtra", "{\"nickname\":" + gson.toJson(nickname) + "}");
		JsonObject o = login(p).getAsJsonObject();
		if (phoneId != null) {
			accounts.get(oauthId).phoneId = phoneId;
			o.addProperty("phoneId", phoneId);
		}
		return o.toString();
	}

	/** The account JSON of yuefanId (with its appConfig), or null. */
	public synchronized String account(long yuefanId) {
		for (Account a : accounts.values())
			if (a.yuefanId == yuefanId)
				return withConfig(a).toString();
		return null;
	}

	/** Adds a 饭秘书 notice for the account; returns its messageId. */
	public synchronized long addNotice(long yuefanId, String title, String content, String url, String urlText) {
		JsonObject n = new JsonObject();
		n.addProperty("messageId", nextId++);
		n.addProperty("messageTitle", title);
		n.addProperty("messageContent", content);
		n.addProperty("messageUrl", url);
		n.addProperty("messageUrlText", urlText);
		n.addProperty("messageType", "1");
		n.addProperty("messageCreateTime", System.currentTimeMillis());
		byId(yuefanId).notices.add(n);
		return n.get("messageId").getAsLong();
	}

	/** Issues a 约饭券 for the account at the site ({mealId, siteName, siteAddress, siteContact, longitude, latitude}); returns its verifyCode. */
	public synchronized long addMealCode(long yuefanId, String simpleSiteInfoJson) {
		long verifyCode = 10000000 + random.nextInt(90000000);
		JsonObject c = new JsonObject();
		c.addProperty("verifyCode", verifyCode);
		c.addProperty("codeUrl", qrUrl(String.valueOf(verifyCode)));
		c.addProperty("shareUrl", host() + "p/mealcode?verifyCode=" + verifyCode);
		c.add("simpleSiteInfo", new JsonParser().parse(simpleSiteInfoJson));
		byId(yuefanId).mealCodes.add(c);
		return verifyCode;
	}

	/** Adds a nearby deal (MealFavour JSON without closestBranchDistance) whose branch is at latitude/longitude. */
	public synchronized void addMealFavour(double latitude, double longitude, String mealFavourJson) {
		JsonObject f = new JsonParser().parse(mealFavourJson).getAsJsonObject();
		f.addProperty("latitude", latitude);
		f.addProperty("longitude", longitude);
		favours.add(f);
	}

	/** Makes chargeKey a valid order of amount (fen) for MEALPAY. */
	public synchronized void addCharge(String chargeKey, int amount) {
		charges.put(chargeKey, amount);
	}

	/** Publishes a version: clients that send another appVersion (or none) are told to update. */
	public synchronized void setLatestVersion(String version, String downloadUrl, boolean forced, String description) {
		latestVersion = version;
		this.downloadUrl = downloadUrl;
		forcedUpdate = forced;
		updateDescription = description;
	}

	/** The mealContent stored under a REQCREATEMEAL key, or null. */
	public synchronized String mealContent(String key) {
		return mealContents.get(key);
	}

	/** The wedding meal (its request fields plus yuefanId) stored under mealId, or null. */
	public synchronized String weddingMeal(long mealId) {
		return weddingMeals.get(mealId);
	}

	/* ---------------- 请求分发 ---------------- */

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.matches("/(index\\.php|2|v1)/.*")) { // 旧版接口、微博、餐厅搜索
				String r = older.reply(path, params(ex));
				send(ex, r == null ? 404 : 200, "application/json; charset=utf-8",
						r == null ? new byte[0] : r.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if ("GET".equals(ex.getRequestMethod())) {
				get(ex, path);
				return;
			}
			int status = 0;
			String message = "成功";
			JsonElement data;
			try {
				data = call(path.startsWith("/api/") ? path.substring(5) : "", params(ex));
			} catch (Fail f) {
				if (f.status == 404) {
					send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				status = f.status;
				message = f.getMessage();
				data = null;
			} catch (NumberFormatException | IllegalStateException | JsonParseException e) {
				status = 40000; // 参数格式不对
				message = "参数有误: " + e.getMessage();
				data = null;
			} catch (RuntimeException e) {
				status = 50000;
				message = "服务器错误: " + e;
				data = null;
			}
			JsonObject r = new JsonObject();
			r.addProperty("status", status);
			r.addProperty("message", message);
			r.add("data", data == null ? JsonNull.INSTANCE : data);
			r.addProperty("time", System.currentTimeMillis());
			send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JsonElement call(String api, Map<String, String> p) {
		switch (api) {
		case "reqloginapi":
			return login(p);
		case "reqgetcode":
			String phone = need(p, "phoneId");
			codes.put(phone, String.format("%04d", random.nextInt(10000)));
			return null;
		case "reqbindphone":
			Account a = auth(p);
			phone = need(p, "phoneId");
			if (!need(p, "verifyCode").equals(codes.get(phone)))
				throw new Fail(40066, "验证码错误，请重新输入");
			codes.remove(phone);
			a.phoneId = phone;
			return gson.toJsonTree(a);
		case "reqconfigupdate":
			a = auth(p);
			a.configContent = new JsonParser().parse(need(p, "configContent"));
			a.configId++;
			return withConfig(a).get("appConfig");
		case "requploadcontactphone":
			return contacts(auth(p), new JsonParser().parse(need(p, "contactValue")));
		case "requpyffriends":
			return friends(auth(p));
		case "reqnotices":
			return notices(auth(p), Long.parseLong(p.getOrDefault("lastMessageId", "0")));
		case "reqmyselfcodes":
			return items(gson.toJsonTree(auth(p).mealCodes).getAsJsonArray());
		case "reqhomemealfavour":
			return favours(Double.parseDouble(need(p, "latitude")), Double.parseDouble(need(p, "longitude")));
		case "reqmealtypes":
			JsonArray types = new JsonArray();
			types.add(mealType("饭局", "common"));
			types.add(mealType("婚宴", "wedding"));
			return items(types);
		case "reqcreatemeal":
			a = auth(p);
			String content = need(p, "mealContent");
			if (!new JsonParser().parse(content).isJsonArray())
				throw new Fail(40000, "参数有误");
			String key = UUID.randomUUID().toString().replace("-", "");
			mealContents.put(key, content);
			return new JsonPrimitive(key);
		case "reqcreateweddingmeal":
			return weddingMeal(auth(p), p);
		case "imageupload":
			auth(p);
			String name = fileName(p.getOrDefault("uploadFile.name", ""));
			return new JsonPrimitive(addFile(name, need(p, "uploadFile").getBytes(StandardCharsets.ISO_8859_1)));
		case "reqcreateqrcode":
			return new JsonPrimitive(qrUrl(host() + "p/link?linkType=" + need(p, "linkType") + "&linkId="
					+ need(p, "linkId")));
		case "reqappupdate":
			JsonObject u = new JsonObject();
			u.addProperty("isLatestVersion", latestVersion == null || latestVersion.equals(p.get("appVersion")));
			u.addProperty("downloadUrl", downloadUrl);
			u.addProperty("forcedUpadate", forcedUpdate);
			u.addProperty("updateDescription", updateDescription);
			u.addProperty("updateTitle", latestVersion == null ? null : "发现新版本 " + latestVersion);
			return u;
		case "reqstatisticsapi":
			auth(p);
			return statistics(byId(Long.parseLong(need(p, "yuefanId"))));
		case "mealpay":
			key = need(p, "chargeKey");
			if (!charges.containsKey(key))
				throw new Fail(40060, "chargeId无效或已过期");
			JsonObject charge = new JsonObject(); // 未支付的 charge，不会扣款
			charge.addProperty("id", "ch_" + key);
			charge.addProperty("object", "charge");
			charge.addProperty("order_no", key);
			charge.addProperty("amount", charges.get(key));
			charge.addProperty("channel", "wx");
			charge.addProperty("paid", false);
			return new JsonPrimitive(charge.toString());
		default:
			return group(api, p);
		}
	}

	/* ---------------- 账号 ---------------- */

	private JsonElement login(Map<String, String> p) {
		String type = need(p, "oauthType"), oauthId = need(p, "oauthId");
		Account a;
		if ("0".equals(type)) {
			a = byToken(oauthId);
		} else if ("1".equals(type)) {
			a = accounts.get(oauthId);
			if (a == null) {
				a = new Account();
				a.yuefanId = nextId++;
				accounts.put(oauthId, a);
			}
			a.yuefanToken = UUID.randomUUID().toString().replace("-", "");
			String extra = p.get("oauthExtra");
			if (extra != null && extra.startsWith("{")) { // 微信用户信息 WXUserInfo
				JsonObject wx = new JsonParser().parse(extra).getAsJsonObject();
				if (wx.has("nickname"))
					a.nickname = wx.get("nickname").getAsString();
				if (wx.has("headimgurl"))
					a.avatarUrl = wx.get("headimgurl").getAsString();
				if (wx.has("sex"))
					a.userSex = wx.get("sex").getAsInt();
			}
		} else {
			throw new Fail(40000, "参数有误");
		}
		a.yuefanTokenExpired = System.currentTimeMillis() + TOKEN_LIFE;
		// 客户端已有当前配置时不再下发 appConfig
		return Long.parseLong(p.getOrDefault("myConfigId", "-2")) == a.configId ? gson.toJsonTree(a) : withConfig(a);
	}

	private JsonObject withConfig(Account a) {
		JsonObject o = gson.toJsonTree(a).getAsJsonObject(), config = new JsonObject();
		config.addProperty("configId", a.configId);
		config.add("configContent", a.configContent);
		o.add("appConfig", config);
		return o;
	}

	private Account auth(Map<String, String> p) {
		return byToken(need(p, "yuefanToken"));
	}

	Account byToken(String token) {
		for (Account a : accounts.values())
			if (token.equals(a.yuefanToken) && a.yuefanTokenExpired > System.currentTimeMillis())
				return a;
		throw new Fail(40052, "登录已过期，请重新登录");
	}

	Account byId(long yuefanId) {
		for (Account a : accounts.values())
			if (a.yuefanId == yuefanId)
				return a;
		throw new Fail(40000, "用户不存在");
	}

	private static JsonObject chatto(Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("nickname", a.nickname);
		o.addProperty("avatarUrl", a.avatarUrl);
		o.addProperty("yuefanId", a.yuefanId);
		o.addProperty("userSex", a.userSex);
		return o;
	}

	/* ---------------- 通讯录和好友 ---------------- */

	/** contactValue: [{name, phoneList:[…]}] (ContactPhones) or plain phone numbers. */
	private JsonElement contacts(Account a, JsonElement value) {
		for (JsonElement e : value.isJsonArray() ? value.getAsJsonArray() : new JsonArray()) {
			if (e.isJsonObject()) {
				JsonObject c = e.getAsJsonObject();
				String name = c.has("name") ? c.get("name").getAsString() : null;
				for (JsonElement ph : c.getAsJsonArray("phoneList"))
					a.contacts.put(ph.getAsString().replaceAll("\\D", ""), name);
			} else {
				a.contacts.put(e.getAsString().replaceAll("\\D", ""), null);
			}
		}
		return null;
	}

	/** Friends: the accounts whose bound phone is in a's contacts. */
	private List<Account> friendsOf(Account a) {
		List<Account> list = new ArrayList<>();
		for (Account f : accounts.values())
			if (f != a && f.phoneId != null && a.contacts.containsKey(f.phoneId.replaceAll("\\D", "")))
				list.add(f);
		return list;
	}

	private JsonElement friends(Account a) {
		List<Account> mine = friendsOf(a);
		List<Long> seen = new ArrayList<>();
		seen.add(a.yuefanId);
		for (Account f : mine)
			seen.add(f.yuefanId);
		JsonArray friendList = new JsonArray(), friendFriendList = new JsonArray();
		for (Account f : mine) {
			JsonObject o = chatto(f);
			o.addProperty("contactName", a.contacts.get(f.phoneId.replaceAll("\\D", "")));
			JsonArray theirs = new JsonArray();
			for (Account ff : friendsOf(f)) {
				if (ff == a)
					continue;
				theirs.add(chatto(ff));
				if (!seen.contains(ff.yuefanId)) {
					seen.add(ff.yuefanId);
					friendFriendList.add(chatto(ff));
				}
			}
			o.add("friendList", theirs);
			friendList.add(o);
		}
		JsonArray myGroupList = new JsonArray(), myJoinGroupList = new JsonArray();
		for (EMGroup g : groupsOf(a.yuefanId)) {
			JsonObject o = new JsonObject();
			o.addProperty("hxGroupId", g.getGroupId());
			o.addProperty("groupName", g.getGroupName());
			o.addProperty("avatarUrl", byId(Long.parseLong(g.getOwner())).avatarUrl);
			(g.getOwner().equals(String.valueOf(a.yuefanId)) ? myGroupList : myJoinGroupList).add(o);
		}
		JsonObject o = new JsonObject();
		o.add("friendList", friendList);
		o.add("friendFriendList", friendFriendList);
		o.add("myGroupList", myGroupList);
		o.add("myJoinGroupList", myJoinGroupList);
		return o;
	}

	/* ---------------- 群组 (存在 EaseMob 替身的 EMGroupManager 里) ---------------- */

	private JsonElement group(String api, Map<String, String> p) {
		if (api.equals("createchatgroup")) {
			String owner = String.valueOf(auth(p).yuefanId), name = need(p, "groupName"), id = String.valueOf(nextId++);
			EMGroupManager.putGroup(id, name, owner, ids(need(p, "userIdList")));
			groupIds.add(id);
			return new JsonPrimitive(id);
		}
		if (!api.startsWith("req") || !api.contains("group"))
			throw new Fail(404, null);
		String me = String.valueOf(auth(p).yuefanId), id = need(p, "hxGroupId");
		EMGroup g = EMGroupManager.getGroup(id);
		boolean member = g != null && g.getMembers().contains(me);
		if (api.equals("reqisgroupmember"))
			return new JsonPrimitive(member);
		if (api.equals("reqapplyjoingroup")) {
			if (g != null)
				EMGroupManager.addMember(id, me);
			return new JsonPrimitive(g != null);
		}
		if (g == null)
			throw new Fail(40000, "群组不存在");
		boolean owner = me.equals(g.getOwner());
		switch (api) {
		case "reqgroupmembers":
			JsonArray list = new JsonArray();
			List<String> members = g.getMembers();
			members.remove(g.getOwner());
			members.add(0, g.getOwner()); // 群主排第一
			for (String m : members)
				list.add(chatto(byId(Long.parseLong(m))));
			JsonObject o = new JsonObject();
			o.addProperty("groupName", g.getGroupName());
			o.add("groupMemberList", list);
			return o;
		case "reqexitgroup":
			if (owner)
				throw new Fail(50000, "群主不能退出群聊，请解散该群");
			EMGroupManager.removeMember(id, me);
			return null;
		}
		if (!member)
			throw new Fail(50000, "您不是该群成员");
		switch (api) {
		case "requpdategroupname":
			EMGroupManager.putGroup(id, need(p, "groupName"), g.getOwner(), g.getMembers());
			return null;
		case "reqaddgroupmembers":
			for (String m : ids(need(p, "memberList")))
				EMGroupManager.addMember(id, m);
			return null;
		}
		if (!owner)
			throw new Fail(50000, "只有群主可以这样操作");
		switch (api) {
		case "reqremovegroupmembers":
			for (String m : ids(need(p, "memberList")))
				if (!m.equals(me))
					EMGroupManager.removeMember(id, m);
			return null;
		case "reqremovwgroup":
			EMGroupManager.removeGroup(id);
			return null;
		}
		throw new Fail(404, null);
	}

	/** The account ids of a JSON array (numbers or strings). */
	private List<String> ids(String idArray) {
		List<String> list = new ArrayList<>();
		for (JsonElement e : new JsonParser().parse(idArray).getAsJsonArray())
			list.add(String.valueOf(byId(Long.parseLong(e.getAsString())).yuefanId));
		return list;
	}

	/** The groups of this server that yuefanId is in. */
	private List<EMGroup> groupsOf(long yuefanId) {
		List<EMGroup> list = new ArrayList<>();
		for (String id : groupIds) {
			EMGroup g = EMGroupManager.getGroup(id);
			if (g != null && g.getMembers().contains(String.valueOf(yuefanId)))
				list.add(g);
		}
		return list;
	}

	/* ---------------- 饭秘书、约饭券、美食、饭局 ---------------- */

	/** The 10 newest notices older than lastMessageId (all when 0), oldest first. */
	private JsonElement notices(Account a, long lastMessageId) {
		List<JsonObject> older = new ArrayList<>();
		for (JsonObject n : a.notices)
			if (lastMessageId <= 0 || n.get("messageId").getAsLong() < lastMessageId)
				older.add(n);
		return items(gson.toJsonTree(older.subList(Math.max(0, older.size() - 10), older.size())).getAsJsonArray());
	}

	/** Nearby deals, closest first, with their distance in metres. */
	private JsonElement favours(double lat, double lon) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject f : favours) {
			JsonObject o = f.deepCopy();
			o.addProperty("closestBranchDistance", Math.round(6371000
					* angle(lat, lon, f.get("latitude").getAsDouble(), f.get("longitude").getAsDouble())));
			list.add(o);
		}
		list.sort((x, y) -> Double.compare(x.get("closestBranchDistance").getAsDouble(),
				y.get("closestBranchDistance").getAsDouble()));
		return items(gson.toJsonTree(list).getAsJsonArray());
	}

	/** The central angle (radians, haversine) between two points given in degrees; times the earth radius, their distance. */
	static double angle(double lat1, double lon1, double lat2, double lon2) {
		double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * Math.asin(Math.sqrt(h));
	}

	/** Menu items of the create-meal dialog; the app matches menuClickUrl against these exact paths. */
	private JsonObject mealType(String name, String type) {
		JsonObject t = new JsonObject();
		t.addProperty("menuName", name);
		t.addProperty("menuImageUrl", host() + "img/meal_" + type + ".png");
		t.addProperty("menuClickUrl", "/p/new/meal/" + type);
		return t;
	}

	private JsonElement weddingMeal(Account a, Map<String, String> p) {
		if (!mealContents.containsKey(need(p, "mealContentKey")))
			throw new Fail(40000, "饭局内容不存在");
		JsonObject meal = new JsonObject();
		for (String k : new String[] { "weddingCover", "groom", "bride", "address", "mealTime", "mealContentKey" })
			meal.addProperty(k, need(p, k));
		meal.addProperty("yuefanId", a.yuefanId);
		long mealId = nextId++;
		weddingMeals.put(mealId, meal.toString());
		a.meals++;
		return new JsonPrimitive(mealId);
	}

	/** createNumber: meals created; joinNumber: groups joined without owning them. */
	private JsonElement statistics(Account a) {
		int joined = 0;
		for (EMGroup g : groupsOf(a.yuefanId))
			if (!g.getOwner().equals(String.valueOf(a.yuefanId)))
				joined++;
		JsonObject o = new JsonObject(), real = new JsonObject();
		o.addProperty("createNumber", a.meals);
		o.addProperty("joinNumber", joined);
		real.add("userCompany", JsonNull.INSTANCE);
		o.add("userRealInfoModel", real);
		return o;
	}

	private static JsonObject items(JsonArray items) {
		JsonObject o = new JsonObject();
		o.add("items", items);
		return o;
	}

	/* ---------------- HTTP ---------------- */

	private String qrUrl(String content) {
		try {
			return host() + "qr?c=" + URLEncoder.encode(content, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** GET: uploaded files and QR code images. */
	private void get(HttpExchange ex, String path) throws IOException {
		if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
			String type = URLConnection.guessContentTypeFromName(path);
			send(ex, 200, type == null ? "application/octet-stream" : type, files.get(path.substring(7)));
		} else if (path.equals("/qr")) {
			try {
				BitMatrix m = new QRCodeWriter().encode(form(ex.getRequestURI().getRawQuery()).get("c"),
						BarcodeFormat.QR_CODE, 300, 300);
				BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < m.getWidth(); x++)
					for (int y = 0; y < m.getHeight(); y++)
						img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				send(ex, 200, "image/png", out.toByteArray());
			} catch (Exception e) {
				send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Form, multipart (file parts kept as ISO-8859-1 text, their file name under name + ".name") or JSON body. */
	private Map<String, String> params(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		if (type.contains("json")) {
			for (Map.Entry<String, JsonElement> e : new JsonParser()
					.parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
				p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
		} else if (type.startsWith("multipart/")) {
			String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			Pattern disposition = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = disposition.matcher(h < 0 ? "" : part.substring(0, h));
				if (!m.find())
					continue;
				String value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
				if (m.group(3) != null)
					p.put(m.group(1) + ".name", m.group(3));
				else
					value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				p.put(m.group(1), value);
			}
		} else {
			p.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		return p;
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return p;
	}

	static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isEmpty())
			throw new Fail(40000, "参数有误: " + name);
		return v;
	}
}
