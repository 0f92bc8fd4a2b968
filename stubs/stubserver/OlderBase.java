// Stand-in for the app's backend server, older API (not served): shared state and helpers of OlderApi/OlderMeals.
package stubserver;

import static stubserver.MealServer.need;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubserver.MealServer.Account;
import stubserver.MealServer.Fail;

/** The older state of the accounts of MealServer (yuefanId = older id/userid/uid, yuefanToken = token). */
abstract class OlderBase {
	final MealServer server;
	final Map<String, Account> accounts; // MealServer 的账号
	final Gson gson = new Gson();
	final Map<Long, Older> olders = new HashMap<>();
	long nextId = 1; // 饭局、邀约、评论、举报的编号

	/** What the older version keeps per account besides MealServer.Account. */
	static class Older {
		String password = "";
		final Map<String, String> f = new HashMap<>(); // 资料、开关、推送绑定
		final List<String> photos = new ArrayList<>(); // 照片地址 (…/files/s_x.jpg)
		int imgid; // 主照片序号
		final List<Long> visitors = new ArrayList<>(); // 访客, 最新在前
		final Set<Long> follows = new LinkedHashSet<>(); // 我关注的人
		final List<JsonObject> secretary = new ArrayList<>(), notices = new ArrayList<>(); // 最新在前
		Double lat, lon;
		long seen; // 最近一次请求
		String sharedDay = ""; // 最近一次分享 (Contacts/setShare) 的日期
	}

	OlderBase(MealServer server, Map<String, Account> accounts) {
		this.server = server;
		this.accounts = accounts;
	}

	/* ---------------- 账号 ---------------- */

	/** The account of p[idKey] if p's token is its valid token; notes the time. */
	Account me(Map<String, String> p, String idKey) {
		String id = need(p, idKey);
		Account a = server.byToken(need(p, "token"));
		if (!String.valueOf(a.yuefanId).equals(id))
			throw new Fail(0, "登录已过期，请重新登录");
		o(a).seen = System.currentTimeMillis();
		return a;
	}

	/** me(p, idKey), placed at p's latitude/longitude when it sends them (not 0,0). */
	Account located(Map<String, String> p, String idKey) {
		Account a = me(p, idKey);
		Double lat = num(p.get("latitude")), lon = num(p.get("longitude"));
		if (lat != null && lon != null && (lat != 0 || lon != 0)) {
			o(a).lat = lat;
			o(a).lon = lon;
		}
		return a;
	}

	Account account(String id) {
		for (Account a : accounts.values())
			if (String.valueOf(a.yuefanId).equals(id))
				return a;
		throw new Fail(0, "用户不存在");
	}

	Account account(long id) {
		return server.byId(id);
	}

	Older o(Account a) {
		return olders.computeIfAbsent(a.yuefanId, k -> {
			Older o = new Older();
			if (a.avatarUrl != null && !a.avatarUrl.isEmpty())
				o.photos.add(a.avatarUrl);
			return o;
		});
	}

	Older o(long id) {
		return o(account(id));
	}

	String img(Account a) {
		Older o = o(a);
		return o.photos.isEmpty() ? a.avatarUrl : o.photos.get(Math.min(o.imgid, o.photos.size() - 1));
	}

	static String sex(Account a) {
		return a.userSex == 1 ? "男" : a.userSex == 2 ? "女" : "";
	}

	/** The profile field key of a, or "". */
	String field(Account a, String key) {
		return o(a).f.getOrDefault(key, "");
	}

	String title(Account a) {
		return (field(a, "company") + " " + field(a, "position")).trim();
	}

	static String phone(Account a) {
		return a.phoneId == null ? "" : a.phoneId;
	}

	/** Age in years from the saved birth ("1990-05-06" or "1990/5/6"), or "". */
	String age(Account a) {
		Matcher m = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(field(a, "birth"));
		try {
			return m.find() ? String.valueOf(Period.between(LocalDate.of(Integer.parseInt(m.group(1)),
					Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))), LocalDate.now()).getYears()) : "";
		} catch (DateTimeException e) {
			return "";
		}
	}

	boolean follows(Account a, Account b) {
		return a != b && olders.containsKey(a.yuefanId) && olders.get(a.yuefanId).follows.contains(b.yuefanId);
	}

	/** Friends follow each other. */
	boolean friends(Account a, Account b) {
		return follows(a, b) && follows(b, a);
	}

	/** Km from a's last location to lat/lon, or null when either is unknown. */
	Double km(Account a, Double lat, Double lon) {
		Older o = o(a);
		return o.lat == null || lat == null ? null : km(o.lat, o.lon, lat, lon);
	}

	/** Km between two points, to the metre. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		return Math.round(6371 * MealServer.angle(lat1, lon1, lat2, lon2) * 1000) / 1000.0;
	}

	/** Puts id first in list (a visitor list, newest first). */
	static void toFront(List<Long> list, long id) {
		list.remove(Long.valueOf(id));
		list.add(0, id);
	}

	/** A 小秘书 message to account `to` about `from` (states 11-16 as MsgSecretaryAdapter reads them). */
	void secretary(long to, Account from, String state, String content, long otherid) {
		o(to).secretary.add(0, obj("nameid", String.valueOf(from.yuefanId), "name", from.nickname, "content", content,
				"ctime", time(System.currentTimeMillis()), "otherid", String.valueOf(otherid), "state", state));
	}

	/** Stores the uploaded file part under each prefix; the URL of the first, or null without that part. */
	String save(Map<String, String> p, String part, String... prefixes) {
		if (!p.containsKey(part + ".name"))
			return null;
		String base = MealServer.fileName(p.get(part + ".name")), url = null;
		for (String prefix : prefixes) {
			String u = server.addFile(prefix + base, p.get(part).getBytes(StandardCharsets.ISO_8859_1));
			url = url == null ? u : url;
		}
		return url;
	}

	/* ---------------- 回复 ---------------- */

	static JsonObject obj(Object... kv) {
		return put(new JsonObject(), kv);
	}

	/** Adds the keys and values kv to o; returns o. */
	static JsonObject put(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], json(kv[i + 1]));
		return o;
	}

	static JsonElement json(Object v) {
		return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
				: v instanceof Number ? new JsonPrimitive((Number) v)
						: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString());
	}

	/** {"state":state,"msg":…, kv…}. */
	static JsonObject res(int state, Object... kv) {
		return put(obj("state", state, "msg", state == 1 ? "成功" : ""), kv);
	}

	static JsonObject ok(Object... kv) {
		return res(1, kv);
	}

	/** Page p["page"] (1-based, default 1) of list. */
	static JsonArray page(List<? extends JsonElement> list, Map<String, String> p, int size) {
		int from = Math.max(0, (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size);
		return arr(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}

	static JsonArray arr(List<? extends JsonElement> list) {
		JsonArray a = new JsonArray();
		for (JsonElement e : list)
			a.add(e);
		return a;
	}

	static Double num(String s) {
		try {
			return Double.valueOf(s);
		} catch (NullPointerException | NumberFormatException e) {
			return null;
		}
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** Millis of a "yyyy-MM-dd HH:mm:ss" text; unreadable times never pass. */
	static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException | NullPointerException e) {
			return Long.MAX_VALUE;
		}
	}
}
