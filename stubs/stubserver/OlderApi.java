// Stand-in for the app's backend server, older API (not served): the older screens' index.php/<Controller>/<action> paths on MealServer's accounts.
package stubserver;

import static stubserver.MealServer.need;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import stubserver.MealServer.Account;
import stubserver.MealServer.Fail;

/**
 * Serves /index.php/&lt;Controller&gt;/&lt;action&gt; (case-insensitive, a missing action is index; GET query, form
 * or multipart POST) with replies {"state":1, …} or {"state":0,"msg":…} as the older screens read them, the
 * Weibo lookup /2/users/show.json and the restaurant search /v1/… (E-paths.md). Accounts are MealServer's: yuefanId is the older id/userid/uid, yuefanToken
 * the token, nickname the name, userSex the sex, phoneId the telphone, avatarUrl the main photo. Here: profile,
 * photos, follows, reports, switches, industries, push ids; OlderMeals: meals, invitations, 小秘书, restaurants.
 * The public methods let tests read and set up the state.
 */
public class OlderApi extends OlderMeals {
	/** Profile fields as User/index returns them; EDITS are the ones User/update sets. */
	private static final String[] FIELDS = { "hometown", "salary", "weight", "birth", "school", "want", "industry", "job",
			"company", "position", "evaluation", "city", "height", "constar", "weibo_name", "weibo_id" },
			EDITS = { "want", "position", "constar", "city", "hometown", "company", "salary", "evaluation", "height",
					"weight", "birth", "school" };
	/** 行业 id 名称: 职业 id 名称, … ; … */
	private static final String INDUSTRIES = "1 互联网:101 产品经理,102 工程师,103 设计师;2 金融:201 银行,202 证券,203 保险;"
			+ "3 教育:301 教师,302 培训师;4 医疗:401 医生,402 护士;5 传媒:501 记者,502 编辑";
	private final JsonArray industries = new JsonArray();
	private final List<JsonObject> reports = new ArrayList<>();

	OlderApi(MealServer server, Map<String, Account> accounts) {
		super(server, accounts);
		for (String industry : INDUSTRIES.split(";")) {
			String[] parts = industry.split("[ :]", 3);
			JsonArray son = new JsonArray();
			for (String job : parts[2].split(","))
				son.add(obj("id", job.split(" ")[0], "parent_id", parts[0], "name", job.split(" ")[1]));
			industries.add(obj("id", parts[0], "name", parts[1], "parent_id", "0", "son", son));
		}
	}

	/* ---------------- 测试用的查看/设置方法 ---------------- */

	/** The password User/changePas last set for the account ("" before). */
	public String password(long yuefanId) {
		synchronized (server) {
			return o(yuefanId).password;
		}
	}

	/** The account's older state as JSON: password, f (profile, switches, push ids), photos, imgid, visitors, follows, secretary, notices, lat, lon, …. */
	public String older(long yuefanId) {
		synchronized (server) {
			return gson.toJson(o(yuefanId));
		}
	}

	/** Places the account (as its last request with longitude/latitude would). */
	public void setLocation(long yuefanId, double latitude, double longitude) {
		synchronized (server) {
			o(yuefanId).lat = latitude;
			o(yuefanId).lon = longitude;
		}
	}

	/** Makes `from` follow `to` (no 小秘书 message). */
	public void follow(long from, long to) {
		synchronized (server) {
			o(from).follows.add(account(to).yuefanId);
		}
	}

	/** Adds a photo (file content) to the account as AvatarImg/upload would; returns its URL. */
	public String addPhoto(long yuefanId, String content) {
		synchronized (server) {
			Map<String, String> p = new HashMap<>();
			p.put("id", String.valueOf(yuefanId));
			p.put("token", account(yuefanId).yuefanToken);
			p.put("name", content);
			p.put("name.name", "photo.jpg");
			return call("avatarimg/upload", p).getAsJsonObject("data").get("imgsrc").getAsString();
		}
	}

	/** The reports Message/report received: [{id, tarid, content, time}]. */
	public String reports() {
		synchronized (server) {
			return arr(reports).toString();
		}
	}

	/** Starts a meal of owner as Insertv2/index would, from {title, time, price, latitude, …}; returns its cookid. */
	public long addMeal(long owner, String mealJson) {
		synchronized (server) {
			Map<String, String> p = new HashMap<>();
			for (Map.Entry<String, JsonElement> e : new JsonParser().parse(mealJson).getAsJsonObject().entrySet())
				p.put(e.getKey(), e.getValue().getAsString());
			p.put("id", String.valueOf(owner));
			p.put("token", account(owner).yuefanToken);
			return meals("insertv2/index", p).getAsJsonObject("data").get("cookid").getAsLong();
		}
	}

	/** The meal as stored (f, closed, visitors, actors, comments), or null. */
	public String meal(long cookid) {
		synchronized (server) {
			return meals.containsKey(cookid) ? gson.toJson(meals.get(cookid)) : null;
		}
	}

	/** All invitations, newest first: [{id, from, to, meal, time, message, agreed, done}]. */
	public String invitations() {
		synchronized (server) {
			return gson.toJson(invitations);
		}
	}

	/** Comments on the meal as userid; returns the comment id. */
	public long addComment(long cookid, long userid, String comment) {
		synchronized (server) {
			return comment(meal(String.valueOf(cookid)), account(userid), comment).get("id").getAsLong();
		}
	}

	/* ---------------- 请求分发 ---------------- */

	/** The JSON reply to an older path, or null when the path is not one (404). */
	String reply(String path, Map<String, String> p) {
		JsonObject r;
		try {
			String[] c = (path.replaceFirst("^/index\\.php/", "") + "/index").toLowerCase().split("/");
			r = call(path.startsWith("/index.php/") ? c[0] + "/" + (c[1].isEmpty() ? "index" : c[1]) : path, p);
			if (r == null)
				return null;
		} catch (Fail f) {
			r = res(0, "msg", f.getMessage());
		} catch (NumberFormatException | IllegalStateException | JsonParseException | IndexOutOfBoundsException e) {
			r = res(0, "msg", "参数有误: " + e.getMessage());
		}
		return r.toString();
	}

	private JsonObject call(String key, Map<String, String> p) {
		Account a;
		Older o;
		JsonArray list;
		switch (key) {
		case "/2/users/show.json": // 微博替身 (SsoHandler) 用 access_token 登录的 uid 的个性域名: 没有另设, 即 uid
			if (!need(p, "uid").equals(SsoHandler.uid(need(p, "access_token"))))
				return obj("error", "invalid_access_token", "error_code", 21332);
			return obj("id", p.get("uid"), "domain", p.get("uid"));
		case "user/index": // userid 的资料给 visitorid 看 (记为访客)
			a = me(p, p.containsKey("visitorid") ? "visitorid" : "userid");
			Account u = account(need(p, "userid"));
			if (u != a)
				toFront(o(u).visitors, a.yuefanId);
			JsonObject user = user(u, a);
			return ok("data", user, "result", user);
		case "user/weibo": // 绑定微博: weibo_key 是微博个性域名, 资料里的微博和它的主页
			o = o(me(p, "userid"));
			o.f.put("weibo_id", need(p, "weibo_key"));
			o.f.put("weibo_name", p.get("weibo_key"));
			return ok();
		case "user/changepas":
			a = me(p, "id");
			if (need(p, "password").length() < 6)
				throw new Fail(0, "新密码不能少于6位");
			o(a).password = p.get("password");
			return ok();
		case "user/update":
			a = me(p, "id");
			o = o(a);
			String job = p.getOrDefault("industry_id", "");
			if (!job.isEmpty())
				industry(o, job);
			for (String k : EDITS)
				if (p.containsKey(k))
					o.f.put(k, k.equals("city") ? cityName(p.get(k)) : p.get(k));
			if (!p.getOrDefault("name", "").isEmpty())
				a.nickname = p.get("name");
			return ok("data", obj("complete", complete(a)));
		case "avatarimg/upload": // multipart: 文件 name
			a = me(p, "id");
			if (o(a).photos.size() >= 8)
				throw new Fail(0, "最多上传8张照片");
			String url = save(p, "name", "s_", "m_");
			if (url == null)
				throw new Fail(0, "参数有误: name");
			o(a).photos.add(url);
			a.avatarUrl = img(a);
			return ok("data", obj("imgsrc", url));
		case "avatarimg/deleteimage":
		case "user/imagechange": // imgid: 照片序号
			a = me(p, "id");
			o = o(a);
			int i = Integer.parseInt(need(p, "imgid"));
			if (i < 0 || i >= o.photos.size())
				throw new Fail(0, "照片不存在");
			if (key.startsWith("user")) {
				o.imgid = i;
			} else {
				if (o.photos.size() < 2)
					throw new Fail(0, "至少保留一张照片");
				o.photos.remove(i);
				o.imgid = o.imgid > i ? o.imgid - 1 : o.imgid == i ? 0 : o.imgid;
			}
			a.avatarUrl = img(a);
			return ok();
		case "relation/attention":
		case "relation/defriending":
			a = me(p, "userid");
			u = account(need(p, "fid"));
			if (u == a)
				throw new Fail(0, "不能关注自己");
			if (key.endsWith("attention") && o(a).follows.add(u.yuefanId))
				secretary(u.yuefanId, a, "13", "关注了你", a.yuefanId);
			else if (key.endsWith("defriending"))
				o(a).follows.remove(u.yuefanId);
			return ok("msg", key.endsWith("attention") ? "关注成功" : "已取消关注");
		case "relation/fans":
		case "relation/followed":
		case "relation/friends":
			a = me(p, "userid");
			list = new JsonArray();
			for (Account x : accounts.values()) {
				boolean mine = follows(a, x), theirs = follows(x, a);
				if (key.endsWith("fans") ? theirs : key.endsWith("followed") ? mine : mine && theirs)
					list.add(obj("targetuid", String.valueOf(x.yuefanId), "name", x.nickname, "title", title(x), "img",
							img(x), "mark", mine && theirs ? "3" : mine ? "1" : "2", "shouzim", initial(x.nickname)));
			}
			return ok("data", list);
		case "user/search": // 名字包含 keyword 或手机号等于 keyword
			a = me(p, "id");
			String keyword = need(p, "keyword");
			list = new JsonArray();
			for (Account x : accounts.values())
				if (x != a && (x.nickname.contains(keyword) || digits(keyword).length() > 0 && digits(keyword).equals(digits(phone(x)))))
					list.add(obj("follow", follows(a, x) ? 1 : 0, "id", String.valueOf(x.yuefanId), "name", x.nickname,
							"imgsrc", img(x), "company", field(x, "company"), "position", field(x, "position"),
							"industry", field(x, "industry")));
			return ok("data", list);
		case "message/report":
			a = me(p, "id");
			reports.add(obj("id", String.valueOf(a.yuefanId), "tarid", String.valueOf(account(need(p, "tarid")).yuefanId),
					"content", p.getOrDefault("content", ""), "time", time(System.currentTimeMillis())));
			return ok("msg", "举报成功");
		case "switch/free_today":
			return flag(p, "today_free_mark");
		case "switch/blind_date":
			return flag(p, "mother_marray_mark");
		case "switch/mother_marry":
			return flag(p, "mother_marry_text");
		case "user/getmymarryinfo":
			o = o(me(p, "userid"));
			return ok("data", obj("today_free_mark", o.f.getOrDefault("today_free_mark", "0"), "mother_marray_mark",
					o.f.getOrDefault("mother_marray_mark", "0"), "mother_marry_text", o.f.getOrDefault("mother_marry_text", "")));
		case "user/getindustry": // id 0: 全部行业 (每个带 son[] 职业); 行业 id: 它的职业
			for (JsonElement e : industries)
				if (e.getAsJsonObject().get("id").getAsString().equals(p.get("id")))
					return ok("data", e.getAsJsonObject().get("son"));
			return ok("data", industries);
		case "user/setbaiduid":
			o = o(me(p, "id"));
			o.f.put("user_id", need(p, "user_id"));
			o.f.put("channel_id", need(p, "channel_id"));
			return ok();
		case "user/clearclient": // 退出登录: 不再推送
			o = o(me(p, "id"));
			o.f.remove("user_id");
			o.f.remove("channel_id");
			return ok();
		case "user/getnotice": // 未取过的通知, 取后清空
			o = o(me(p, "id"));
			list = arr(o.notices);
			o.notices.clear();
			return ok("result", list);
		case "index/index":
			a = me(p, "id");
			int fans = 0;
			for (Account x : accounts.values())
				fans += follows(x, a) ? 1 : 0;
			return ok("data", obj("invitation", pending(a), "secretary", o(a).secretary.size(), "notice",
					o(a).notices.size(), "visitor", o(a).visitors.size(), "fans", fans));
		case "user/myvisitors":
			list = new JsonArray();
			for (long v : o(me(p, "uid")).visitors) {
				u = account(v);
				list.add(obj("uid", v, "name", u.nickname, "signature", field(u, "want"), "img", img(u)));
			}
			return ok("visitors", list);
		case "contacts/tellist": // tels: 逗号分隔的手机号 -> 其中已注册的账号
			a = me(p, "userid");
			list = new JsonArray();
			for (String tel : need(p, "tels").split(","))
				for (Account x : accounts.values())
					if (x != a && !digits(tel).isEmpty() && digits(tel).equals(digits(phone(x))))
						list.add(obj("id", String.valueOf(x.yuefanId), "name", x.nickname, "title", title(x), "img", img(x),
								"telphone", tel, "follow", follows(a, x) ? "1" : "0"));
			return ok("data", list);
		default:
			return meals(key, p);
		}
	}

	/* ---------------- 资料 ---------------- */

	/** api.User of u as viewer sees it; photos under "imgs", the latest 14 visitors under "visitors". */
	private JsonObject user(Account u, Account viewer) {
		Older o = o(u);
		Meal m = current(u);
		Double km = u == viewer ? null : km(viewer, o.lat, o.lon);
		JsonObject j = obj("id", String.valueOf(u.yuefanId), "name", u.nickname, "sex", sex(u), "imgsrc", img(u),
				"telphone", u == viewer ? phone(u) : "", "age", age(u), "complete", complete(u), "follow",
				follows(viewer, u) ? 1 : 0, "imgid", String.valueOf(o.imgid), "breaktime", "0", "start", m == null ? 0 : 1,
				"cookid", m == null ? "" : String.valueOf(m.id), "distance", km == null ? "" : String.valueOf(km));
		for (String k : FIELDS)
			j.addProperty(k, o.f.getOrDefault(k, ""));
		JsonArray imgs = new JsonArray(), visitors = new JsonArray();
		for (int i = 0; i < o.photos.size(); i++)
			imgs.add(obj("id", String.valueOf(i), "imgsrc", o.photos.get(i)));
		for (long v : o.visitors.subList(0, Math.min(14, o.visitors.size())))
			visitors.add(obj("userid", String.valueOf(v), "imgsrc", img(account(v))));
		j.add("imgs", imgs);
		j.add("visitors", visitors);
		return j;
	}

	/** How many of 10 profile items are filled (10 = complete). */
	private int complete(Account a) {
		Older o = o(a);
		int n = a.nickname.isEmpty() ? 0 : 1;
		for (String k : new String[] { "birth", "want", "job", "position", "company", "city", "hometown", "school" })
			n += o.f.getOrDefault(k, "").isEmpty() ? 0 : 1;
		return n + (o.photos.isEmpty() ? 0 : 1);
	}

	/** The name of city cityId in the city database the app ships (assets/yf_city.db), or "" when it has none. */
	private static String cityName(String cityId) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase("src/main/assets/yf_city.db", null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT name FROM yf_city WHERE id = ?", new String[] { cityId })) {
			return c.moveToNext() ? c.getString(0) : "";
		} finally {
			db.close();
		}
	}

	/** Sets industry/job from a job id of the catalogue. */
	private void industry(Older o, String jobId) {
		for (JsonElement i : industries)
			for (JsonElement j : i.getAsJsonObject().getAsJsonArray("son"))
				if (j.getAsJsonObject().get("id").getAsString().equals(jobId)) {
					o.f.put("industry_id", jobId);
					o.f.put("industry_pid", i.getAsJsonObject().get("id").getAsString());
					o.f.put("industry", i.getAsJsonObject().get("name").getAsString());
					o.f.put("job", j.getAsJsonObject().get("name").getAsString());
					return;
				}
		throw new Fail(0, "行业不存在");
	}

	/** Switch/*: sets a 0/1 mark or the blind-date text of the caller. */
	private JsonObject flag(Map<String, String> p, String key) {
		Older o = o(me(p, "userid"));
		String v = need(p, key);
		if (key.endsWith("mark") && !v.matches("[01]"))
			throw new Fail(0, "参数有误: " + key);
		o.f.put(key, v);
		return ok();
	}

	private static String initial(String name) {
		char c = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** The last 11 digits of a phone number. */
	private static String digits(String phone) {
		String d = phone.replaceAll("\\D", "");
		return d.length() > 11 ? d.substring(d.length() - 11) : d;
	}
}
