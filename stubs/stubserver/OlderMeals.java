// Stand-in for the app's backend server, older API (not served): meals, comments, invitations, 小秘书, nearby users, restaurants.
package stubserver;

import static stubserver.MealServer.need;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.MealServer.Account;
import stubserver.MealServer.Fail;

/**
 * Meals (one current meal per owner; a new one closes the old), their comments and visitors, meal invitations
 * (3 a day, 6 after sharing), the 小秘书 messages they cause, nearby users and a small restaurant list.
 */
abstract class OlderMeals extends OlderBase {
	static final String[] MEAL_KEYS = { "price", "time", "address", "title", "business_url", "description", "imgsrc",
			"longitude", "latitude", "invites", "choose", "goal", "mp3" };
	static final String[] PURPOSES = { "交友", "商务", "相亲", "老乡", "同行", "吃货" };
	/** name|categories|district|neighborhood|avg_price|latitude|longitude|address|coupon|scores (SORT_KEYS 1-5) */
	static final String[] RESTAURANTS = { "小龙坎火锅|火锅|朝阳区|三里屯|98|39.9365|116.4551|工体北路8号|满100减20|4.5 4.6 4.0 4.2 860",
			"蜀香川菜馆|中餐,川菜|朝阳区|国贸|76|39.9087|116.4597|建国门外大街1号||4.0 4.7 3.8 4.0 420",
			"粤海茶餐厅|中餐,粤菜|海淀区|中关村|65|39.9836|116.3160|中关村大街27号|午市套餐8折|4.0 4.3 4.1 4.5 310",
			"左岸西餐厅|西餐|海淀区|五道口|150|39.9925|116.3380|成府路28号||4.5 4.2 4.8 4.6 150",
			"一心日本料理|日韩料理,日本料理|东城区|王府井|210|39.9149|116.4110|王府井大街88号||5.0 4.5 4.7 4.8 95",
			"转角咖啡|咖啡甜点,咖啡厅|东城区|东直门|38|39.9410|116.4344|东直门内大街5号|第二杯半价|3.5 3.9 4.5 4.1 520" };
	/** find_businesses 的排序 sort 1..9 按的字段: 1 列表顺序; 7、8 由小到大, 其余由大到小 */
	static final String[] SORT_KEYS = { "", "avg_rating", "product_score", "decoration_score", "service_score",
			"review_count", "distance", "avg_price", "avg_price" };
	final Map<Long, Meal> meals = new LinkedHashMap<>();
	final List<Invitation> invitations = new ArrayList<>(); // 最新在前
	final List<JsonObject> restaurants = new ArrayList<>();

	static class Meal {
		long id, owner, created;
		final Map<String, String> f = new HashMap<>();
		boolean closed;
		final List<Long> visitors = new ArrayList<>(), actors = new ArrayList<>(); // 访客最新在前; 接受邀约的人
		final List<JsonObject> comments = new ArrayList<>(); // 最早的在前

		boolean over() {
			return closed || millis(f.get("time")) < System.currentTimeMillis();
		}
	}

	static class Invitation {
		long id, from, to, meal, time;
		String message;
		boolean agreed, done; // done: 发起人已点完成 (Message/over)
	}

	OlderMeals(MealServer server, Map<String, Account> accounts) {
		super(server, accounts);
		for (String r : RESTAURANTS) {
			String[] c = r.split("\\|", -1);
			JsonArray regions = new JsonArray(), deals = new JsonArray(), categories = new JsonArray();
			regions.add(c[2]);
			regions.add(c[3]);
			for (String k : c[1].split(","))
				categories.add(k);
			if (!c[8].isEmpty())
				deals.add(obj("description", c[8]));
			restaurants.add(obj("business_id", restaurants.size() + 1, "name", c[0], "categories", categories, "regions",
					regions, "avg_price", Integer.parseInt(c[4]), "latitude", Double.parseDouble(c[5]), "longitude",
					Double.parseDouble(c[6]), "address", c[7], "coupon_description", c[8], "deals", deals, "business_url",
					"http://shop.example/" + (restaurants.size() + 1), "s_photo_url", ""));
			for (int i = 1; i < 6; i++)
				restaurants.get(restaurants.size() - 1).addProperty(SORT_KEYS[i], Double.parseDouble(c[9].split(" ")[i - 1]));
		}
	}

	/** The reply of a meal-side path, or null when key is not one. */
	JsonObject meals(String key, Map<String, String> p) {
		Account a;
		Meal m;
		switch (key) {
		case "insertv2/index": // 发起饭局 (可带语音 voice)
			a = me(p, "id");
			need(p, "time");
			need(p, "title");
			m = current(a);
			if (m != null)
				close(m);
			m = new Meal();
			m.id = nextId++;
			m.owner = a.yuefanId;
			m.created = System.currentTimeMillis();
			meals.put(m.id, m);
			edit(m, p);
			return ok("msg", "发起成功", "data", obj("cookid", String.valueOf(m.id)));
		case "insertv2/test_update": // 修改饭局
			a = me(p, "id");
			m = meal(need(p, "cookid"));
			if (m.owner != a.yuefanId)
				throw new Fail(0, "只能修改自己的饭局");
			edit(m, p);
			return ok("msg", "修改成功", "data", obj("cookid", String.valueOf(m.id)));
		case "user/mycooks":
		case "user/myapplys":
			a = me(p, "uid");
			JsonArray list = new JsonArray();
			for (Meal x : meals.values())
				if (key.endsWith("cooks") ? x.owner == a.yuefanId : x.actors.contains(a.yuefanId))
					list.add(item(x));
			return ok(key.substring(5), reverse(list));
		case "cookv2/cookbyid":
			return ok("data", meal(meal(need(p, "cookid")), p.containsKey("token") ? me(p, "userid") : null));
		case "cook/getcomment": // 最早的在前
			return ok("data", arr(meal(need(p, "cookid")).comments));
		case "cook/insertcomment": // 回复时带被回复人 touid
			JsonObject c = comment(meal(need(p, "cookid")), me(p, "userid"), need(p, "comment"));
			if (p.containsKey("touid"))
				c.addProperty("touid", p.get("touid"));
			return ok("data", c);
		case "cookv2/delcomment":
			a = me(p, "userid");
			String id = need(p, "commentid");
			for (Meal x : meals.values())
				for (JsonObject y : x.comments)
					if (y.get("id").getAsString().equals(id)) {
						if (x.owner != a.yuefanId && !y.get("userid").getAsString().equals(String.valueOf(a.yuefanId)))
							throw new Fail(0, "只能删除自己的评论或自己饭局的评论");
						x.comments.remove(y);
						return ok();
					}
			throw new Fail(0, "评论不存在");
		case "purpose/index":
			list = new JsonArray();
			for (int i = 0; i < PURPOSES.length; i++)
				list.add(obj("id", String.valueOf(i + 1), "name", PURPOSES[i]));
			return ok("result", list);
		case "contacts/getinvitestate": // 1 可邀约, 2 今天已达上限, 3 饭局已有人接受或已过时间, 4 没有饭局
			a = me(p, "id");
			m = current(a);
			JsonObject refused = refusal(a, m, x -> {
				for (Invitation i : invitations)
					if (i.meal == x.id && i.agreed && !i.done)
						return "饭局已有人接受邀约";
				return x.over() ? "饭局已过时间" : null;
			});
			if (refused != null)
				return refused;
			return ok("data", obj("cook_title", m.f.get("title"), "name", a.nickname, "company", field(a, "company"),
					"position", field(a, "position")));
		case "contacts/invite": // 1 已邀约, 2 今天已达上限, 3 已邀约过此人, 4 没有饭局
			a = me(p, "id");
			Account t = account(need(p, "target_uid"));
			if (t == a)
				throw new Fail(0, "不能邀约自己");
			m = current(a);
			refused = refusal(a, m, x -> {
				for (Invitation i : invitations)
					if (i.meal == x.id && i.to == t.yuefanId)
						return "已经邀约过这个人";
				return null;
			});
			if (refused != null)
				return refused;
			Invitation inv = new Invitation();
			inv.id = nextId++;
			inv.from = a.yuefanId;
			inv.to = t.yuefanId;
			inv.meal = m.id;
			inv.time = System.currentTimeMillis();
			inv.message = p.getOrDefault("message", "");
			invitations.add(0, inv);
			secretary(t.yuefanId, a, "15", "邀请你一起吃饭：" + inv.message, inv.id);
			return ok("data", obj("id", String.valueOf(inv.id)));
		case "contacts/setshare": // 分享后当天多 3 次邀约
			o(me(p, "id")).sharedDay = today();
			return ok();
		case "message/over": // 完成本轮邀约; 饭局时间已过则结束饭局. data.state: 0 没有饭局了, 1 饭局还在
			a = me(p, "id");
			m = current(a);
			if (m != null) {
				for (Invitation i : invitations)
					if (i.meal == m.id && i.agreed)
						i.done = true;
				if (m.over())
					close(m);
			}
			return ok("data", obj("state", current(a) == null ? "0" : "1"));
		case "cookinvitation/invitationlist":
			a = located(p, "userid");
			List<JsonObject> mine = new ArrayList<>();
			for (Invitation i : invitations)
				if (i.to == a.yuefanId)
					mine.add(invitation(i, a));
			return ok("data", obj("totlal", String.valueOf(mine.size()), "listInfo", mine.isEmpty() ? null : page(mine, p, 10)));
		case "cookinvitation/invitationagree":
			a = me(p, "userid");
			for (Invitation i : invitations)
				if (String.valueOf(i.id).equals(need(p, "id")) && i.to == a.yuefanId
						&& String.valueOf(i.from).equals(need(p, "invitationuid"))) {
					m = meals.get(i.meal);
					if (!i.agreed) {
						if (m.over())
							throw new Fail(0, "邀约已过期");
						i.agreed = true;
						m.actors.add(a.yuefanId);
						secretary(i.from, a, "11", "接受了你的饭局邀约", m.id);
						o(i.from).notices.add(0, obj("name", a.nickname, "cookid", String.valueOf(m.id)));
					}
					return ok("telphone", phone(account(i.from)));
				}
			throw new Fail(0, "邀约不存在");
		case "secretary/index":
			return ok("data", page(o(me(p, "userid")).secretary, p, 10));
		case "message/message": // 最新一条小秘书消息
			List<JsonObject> s = o(me(p, "userid")).secretary;
			return ok("content", s.isEmpty() ? "" : s.get(0).get("name").getAsString() + s.get(0).get("content").getAsString());
		case "contacts/nearbycontacter":
			return nearby(located(p, "userid"), p);
		case "/v1/business/find_businesses":
		case "/v1/metadata/get_regions_with_businesses":
			return restaurants(key.contains("regions"), p);
		default:
			return null;
		}
	}

	/* ---------------- 饭局 ---------------- */

	Meal current(Account a) {
		Meal cur = null;
		for (Meal m : meals.values())
			if (m.owner == a.yuefanId && !m.closed)
				cur = m;
		return cur;
	}

	Meal meal(String cookid) {
		Meal m = meals.get(Long.parseLong(cookid));
		if (m == null)
			throw new Fail(0, "饭局不存在");
		return m;
	}

	/** A comment of a on m; the owner gets a 小秘书 message and a notice. */
	JsonObject comment(Meal m, Account a, String text) {
		JsonObject c = obj("id", String.valueOf(nextId++), "cookid", String.valueOf(m.id), "userid",
				String.valueOf(a.yuefanId), "name", a.nickname, "imgsrc", img(a), "comment", text, "time",
				time(System.currentTimeMillis()));
		m.comments.add(c);
		if (m.owner != a.yuefanId) {
			secretary(m.owner, a, "12", "评论了你的饭局", m.id);
			o(m.owner).notices.add(0, obj("name", a.nickname, "cookid", String.valueOf(m.id)));
		}
		return c;
	}

	/** Ends the meal; those who accepted an invitation to it are told. */
	void close(Meal m) {
		m.closed = true;
		for (long actor : m.actors)
			secretary(actor, account(m.owner), "16", "的饭局已结束", m.id);
	}

	void edit(Meal m, Map<String, String> p) {
		for (String k : MEAL_KEYS)
			if (p.containsKey(k))
				m.f.put(k, p.get(k));
		String voice = save(p, "voice", "");
		if (voice != null)
			m.f.put("mp3", voice);
	}

	JsonObject fields(Map<String, String> f, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			o.addProperty(k, f.getOrDefault(k, ""));
		return o;
	}

	/** An item of User/mycooks and User/myapplys. */
	JsonObject item(Meal m) {
		Account owner = account(m.owner);
		JsonObject o = fields(m.f, MEAL_KEYS);
		JsonArray visitors = new JsonArray();
		for (long v : m.visitors)
			visitors.add(obj("imgsrc", img(account(v)), "uid", v));
		return put(o, "cookid", String.valueOf(m.id), "userid", m.owner, "name", owner.nickname, "userimg", img(owner),
				"comments", m.comments.size(), "visitorcount", m.visitors.size(), "visitors", visitors);
	}

	/** Cookv2/cookById: the meal (api.Meal fields) as viewer (null: anonymous) sees it; records the visit. */
	JsonObject meal(Meal m, Account viewer) {
		Account owner = account(m.owner);
		if (viewer != null && viewer != owner)
			toFront(m.visitors, viewer.yuefanId);
		JsonObject o = fields(m.f, MEAL_KEYS);
		JsonArray actors = new JsonArray(), visitors = new JsonArray();
		for (long id : m.actors) {
			Account a = account(id);
			actors.add(obj("id", String.valueOf(id), "name", a.nickname, "imgsrc", img(a), "company", field(a, "company"),
					"position", field(a, "position"), "sex", sex(a)));
		}
		for (long id : m.visitors)
			visitors.add(obj("id", String.valueOf(id), "imgsrc", img(account(id))));
		Double km = viewer == null ? null : km(viewer, num(m.f.get("latitude")), num(m.f.get("longitude")));
		long t = millis(m.f.get("time"));
		return put(o, "id", String.valueOf(m.id), "userid", String.valueOf(m.owner), "name", owner.nickname, "userimg",
				img(owner), "sex", sex(owner), "age", age(owner), "company", field(owner, "company"), "position",
				field(owner, "position"), "job", field(owner, "job"), "want", field(owner, "want"), "starttime",
				time(m.created), "weekday", t == Long.MAX_VALUE ? "" : String.format(Locale.CHINA, "%tA", new Date(t)),
				"distance", km == null ? "" : String.valueOf(km), "visitorcount", String.valueOf(m.visitors.size()),
				"commentSize", String.valueOf(m.comments.size()), "state", m.over() ? 1 : 0, "actors", actors,
				"cookvisitors", visitors);
	}

	/* ---------------- 邀约 ---------------- */

	/**
	 * Contacts/getInviteState and Contacts/invite: why a may not invite to its current meal m — 4 without one, 3
	 * with the reason `taken` gives for m, 2 at today's cap — or null when a may.
	 */
	JsonObject refusal(Account a, Meal m, Function<Meal, String> taken) {
		if (m == null)
			return res(4, "msg", "当前没有饭局");
		String reason = taken.apply(m);
		if (reason != null)
			return res(3, "msg", reason);
		String cap = cap(a);
		return cap == null ? null : res(2, "data", obj("share_state", cap));
	}

	/** null while a may still invite today, else the share_state ("0" may share for more, "1" shared already). */
	String cap(Account a) {
		String today = today();
		int sent = 0;
		for (Invitation i : invitations)
			if (i.from == a.yuefanId && time(i.time).startsWith(today))
				sent++;
		boolean shared = today.equals(o(a).sharedDay);
		return sent < (shared ? 6 : 3) ? null : shared ? "1" : "0";
	}

	static String today() {
		return time(System.currentTimeMillis()).substring(0, 10);
	}

	/** An api.InvateMeal item of the invitee me; distance in km from me to the restaurant. */
	JsonObject invitation(Invitation i, Account me) {
		Meal m = meals.get(i.meal);
		Account f = account(i.from);
		Double km = km(me, num(m.f.get("latitude")), num(m.f.get("longitude")));
		return obj("id", String.valueOf(i.id), "invitationuid", String.valueOf(f.yuefanId), "name", f.nickname,
				"userImgSrc", img(f), "sex", sex(f), "company", field(f, "company"), "position", field(f, "position"),
				"telphone", i.agreed ? phone(f) : "", "title", m.f.get("title"),
				"time", m.f.get("time"), "choose", m.f.getOrDefault("choose", ""), "message", i.message, "add_time",
				time(i.time), "distance", km == null ? 0 : km, "invitation_state", i.agreed ? "1" : m.over() ? "2" : "0");
	}

	int pending(Account a) {
		int n = 0;
		for (Invitation i : invitations)
			if (i.to == a.yuefanId && !i.agreed && !meals.get(i.meal).over())
				n++;
		return n;
	}

	/* ---------------- 附近的饭友、餐厅 ---------------- */

	/**
	 * Contacts/nearbyContacter: the other accounts with a known location, nearest first; sex 1/2 only men/women;
	 * type (FanyouAdapter.type) 1 my hometown's, 2 with common friends, 3 free today, 4 blind date (me too).
	 */
	JsonObject nearby(Account me, Map<String, String> p) {
		String sex = p.getOrDefault("sex", "0"), type = p.getOrDefault("type", "0");
		if (o(me).lat == null)
			throw new Fail(0, "无法获取你的位置");
		Meal cur = current(me);
		Set<Long> invited = new HashSet<>(); // 已邀约到当前饭局的人
		for (Invitation i : invitations)
			if (cur != null && i.meal == cur.id)
				invited.add(i.to);
		List<JsonObject> list = new ArrayList<>();
		for (Account a : accounts.values()) {
			Older o = o(a);
			if (o.lat == null || a == me && !type.equals("4"))
				continue;
			List<String> common = new ArrayList<>(); // 共同好友
			for (Account c : accounts.values())
				if (friends(me, c) && friends(a, c))
					common.add(c.nickname);
			if (!sex.equals("0") && !sex.equals(String.valueOf(a.userSex))
					|| type.equals("1") && (field(a, "hometown").isEmpty() || !field(a, "hometown").equals(field(me, "hometown")))
					|| type.equals("2") && common.isEmpty() || type.equals("3") && !field(a, "today_free_mark").equals("1")
					|| type.equals("4") && !field(a, "mother_marray_mark").equals("1"))
				continue;
			long ago = (System.currentTimeMillis() - o.seen) / 60000;
			list.add(obj("id", String.valueOf(a.yuefanId), "name", a.nickname, "img", img(a), "distance",
					String.valueOf(km(me, o.lat, o.lon)), "invite_state", invited.contains(a.yuefanId) ? "1" : "0", "want",
					o.f.getOrDefault("want", ""), "hometown", o.f.getOrDefault("hometown", ""), "industry",
					o.f.getOrDefault("industry", ""), "count_user_info", common.isEmpty() ? "" : common.get(0), "count_total",
					common.size(), "exp_time", o.seen == 0 ? "" : ago < 1 ? "刚刚" : ago < 60 ? ago + "分钟前"
							: ago < 1440 ? ago / 60 + "小时前" : ago / 1440 + "天前",
					"ntext", o.f.getOrDefault("mother_marry_text", "")));
		}
		list.sort(Comparator.comparingDouble(j -> j.get("distance").getAsDouble()));
		return ok("data", arr(list));
	}

	/**
	 * The restaurant search (find_businesses: sort 1..9 as SORT_KEYS says; category, region
	 * filters) or its districts (regions): replies as ActivityUtils.prehandleDianpingNetworkData reads them.
	 */
	JsonObject restaurants(boolean regionsOnly, Map<String, String> p) {
		String category = p.getOrDefault("category", ""), region = p.getOrDefault("region", ""),
				sort = p.getOrDefault("sort", "1");
		if (!sort.matches("[1-9]"))
			return obj("status", "ERROR", "state", 0, "error", obj("errorCode", 10001, "errorMessage", "sort 只能是 1 到 9"));
		if (regionsOnly) {
			Map<String, Set<String>> districts = new LinkedHashMap<>();
			for (JsonObject r : restaurants) {
				JsonArray regions = r.getAsJsonArray("regions");
				Set<String> hoods = districts.computeIfAbsent(regions.get(0).getAsString(), k -> new LinkedHashSet<>());
				for (int i = 1; i < regions.size(); i++)
					hoods.add(regions.get(i).getAsString());
			}
			JsonArray regions = new JsonArray();
			for (Map.Entry<String, Set<String>> d : districts.entrySet())
				regions.add(obj("district_name", d.getKey(), "neighborhoods", gson.toJsonTree(d.getValue())));
			JsonArray cities = new JsonArray();
			cities.add(obj("city_name", "北京", "districts", regions));
			return obj("status", "OK", "state", 1, "cities", cities);
		}
		Double lat = num(p.get("latitude")), lon = num(p.get("longitude"));
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject r : restaurants) {
			if (!category.isEmpty() && !r.getAsJsonArray("categories").contains(json(category))
					|| !region.isEmpty() && !r.getAsJsonArray("regions").contains(json(region)))
				continue;
			JsonObject b = r.deepCopy();
			b.addProperty("distance", lat == null || lon == null ? 0
					: km(lat, lon, r.get("latitude").getAsDouble(), r.get("longitude").getAsDouble()));
			list.add(b);
		}
		String key = SORT_KEYS[Integer.parseInt(sort) - 1];
		if (!key.isEmpty())
			list.sort(Comparator.comparingDouble(j -> (sort.matches("[78]") ? 1 : -1) * (j.has(key) ? j.get(key).getAsDouble() : 0)));
		return obj("status", "OK", "state", 1, "count", list.size(), "businesses", arr(list));
	}

	static JsonArray reverse(JsonArray a) {
		JsonArray r = new JsonArray();
		for (int i = a.size() - 1; i >= 0; i--)
			r.add(a.get(i));
		return r;
	}
}
