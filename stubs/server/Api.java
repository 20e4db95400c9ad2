// Part of the stand-in for the app's backend: the state, the _c/_a requests and the web pages, computed from seed.json.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

final class Api {
	private static final int PAGE = 4;
	private static final Random RANDOM = new Random();

	private static JSONObject seed;
	private static Map<Integer, JSONObject> albums, stories, tags, areas, lives, books;
	private static Map<String, JSONObject> users;
	private static List<JSONObject> comments;
	private static Map<String, String> tokens, sms, push;
	private static Map<String, LinkedHashMap<Integer, JSONObject>> collects, subs, history;
	private static Set<String> voted;
	private static Map<String, Integer> shares;
	private static Map<String, byte[]> stored;
	private static JSONArray feedback, uploads, orders;
	private static int nextId;
	/** The body the next API request is answered with (Server.answerNext), or null. */
	private static String next;
	/** The _c/_a call whose next request fails with HTTP 500 (Server.failNext), or null. */
	private static String failNext;

	private Api() {
	}

	/** A refused request: answered with status false and this message. */
	private static final class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	static synchronized void reset() throws Exception {
		seed = JSON.parseObject(new String(Files.readAllBytes(new File(Server.DIR, "seed.json").toPath()), Media.UTF8));
		albums = index(seed.getJSONArray("albums"), "id");
		stories = index(seed.getJSONArray("stories"), "id");
		lives = index(seed.getJSONArray("lives"), "lesson_id");
		books = index(seed.getJSONArray("books"), "id");
		tags = new LinkedHashMap<Integer, JSONObject>();
		for (Object s : seed.getJSONArray("sections")) {
			for (Object i : ((JSONObject) s).getJSONArray("items")) {
				JSONArray a = (JSONArray) i;
				tags.put(a.getInteger(0), obj("id", a.getInteger(0), "type_id", a.getInteger(1), "title", a.getString(2)));
			}
		}
		areas = new LinkedHashMap<Integer, JSONObject>();
		for (Object o : seed.getJSONArray("areas")) {
			JSONArray a = (JSONArray) o;
			areas.put(a.getInteger(0), obj("id", a.getInteger(0), "parent_id", a.getInteger(1), "city_code", a.getInteger(0),
					"area_name", a.getString(3), "area_pinyin", a.getString(4), "first_char",
					a.getString(4).substring(0, 1).toUpperCase(), "area_type", a.getInteger(2)));
		}
		users = new LinkedHashMap<String, JSONObject>();
		for (Object o : seed.getJSONArray("users")) {
			users.put(((JSONObject) o).getString("uid"), (JSONObject) o);
		}
		comments = new ArrayList<JSONObject>();
		for (Object o : seed.getJSONArray("comments")) {
			comments.add((JSONObject) o);
		}
		tokens = new HashMap<String, String>();
		sms = new HashMap<String, String>();
		push = new HashMap<String, String>();
		collects = new HashMap<String, LinkedHashMap<Integer, JSONObject>>();
		subs = new HashMap<String, LinkedHashMap<Integer, JSONObject>>();
		history = new HashMap<String, LinkedHashMap<Integer, JSONObject>>();
		voted = new HashSet<String>();
		shares = new TreeMap<String, Integer>();
		stored = new HashMap<String, byte[]>();
		feedback = new JSONArray();
		uploads = new JSONArray();
		orders = new JSONArray();
		nextId = 1000;
		next = null;
		failNext = null;
	}

	/** Test accessors, reached through Server's bridge. */
	static synchronized Object call(String fn, String arg) {
		try {
			if ("reset".equals(fn)) {
				reset();
				return null;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if ("sms".equals(fn)) {
			return sms.get(arg);
		}
		if ("next".equals(fn)) {
			next = arg;
			return null;
		}
		if ("unpublish".equals(fn)) {
			stories.values().removeIf(s -> s.getString("album_id").equals(arg));
			return null;
		}
		if ("fail".equals(fn)) {
			failNext = arg;
			return null;
		}
		if ("sections".equals(fn)) {
			JSONArray s = seed.getJSONArray("sections");
			s.subList(Integer.parseInt(arg), s.size()).clear();
			return null;
		}
		Object o = "feedback".equals(arg) ? feedback : "uploads".equals(arg) ? uploads : "orders".equals(arg) ? orders
				: "users".equals(arg) ? users : "push".equals(arg) ? push : "shares".equals(arg) ? shares : null;
		return o == null ? null : JSON.toJSONString(o);
	}

	/** One API request: the envelope {"status", "data", "msg"} as JSON text. */
	static synchronized String api(Map<String, String> p, Map<String, byte[]> files) {
		if (next != null) {
			String body = next;
			next = null;
			return body;
		}
		if ((p.get("_c") + "/" + p.get("_a")).equals(failNext)) {
			failNext = null;
			throw new IllegalStateException("failNext");
		}
		JSONObject env = new JSONObject(true);
		try {
			Object data = dispatch(p.get("_c") + "/" + p.get("_a"), p, files);
			env.put("status", true);
			if (data instanceof Object[]) { // {data, msg}
				env.put("data", ((Object[]) data)[0]);
				env.put("msg", ((Object[]) data)[1]);
			} else {
				env.put("data", data);
				env.put("msg", "成功");
			}
		} catch (Fail f) {
			env.put("status", false);
			env.put("data", "");
			env.put("msg", f.getMessage());
		}
		return JSON.toJSONString(env, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
	}

	private static Object dispatch(String call, Map<String, String> p, Map<String, byte[]> files) {
		String uid = uid(p);
		String who = uid != null ? uid : "d:" + p.get("deviceid");
		switch (call) {
		case "album/index": {
			JSONObject a = album(num(p, "alid"));
			JSONArray items = new JSONArray();
			for (JSONObject s : storiesOf(a)) {
				items.add(story(s, uid));
			}
			return obj("album", album(a, uid), "itemdata", obj("totals", String.valueOf(items.size()), "items", items));
		}
		case "album/sharealbum":
		case "item/shareitem": {
			String key = call.startsWith("album") ? "album:" + album(num(p, "alid")).getInteger("id")
					: "item:" + story(num(p, "iid")).getInteger("id");
			Integer n = shares.get(key);
			shares.put(key, n = n == null ? 1 : n + 1);
			return obj("share_count", n);
		}
		case "album/subscribe_album": {
			need(p);
			JSONArray out = new JSONArray();
			for (String id : str(p, "albums").split(",")) {
				JSONObject a = id.trim().matches("\\d+") ? albums.get(Integer.valueOf(id.trim())) : null;
				if (a != null) {
					out.add(obj("id", a.getInteger("id"), "item_last_update", lastUpdate(a)));
				}
			}
			return out;
		}
		case "area/getsubarea": {
			JSONArray out = new JSONArray();
			for (JSONObject a : areas.values()) {
				if (a.getIntValue("parent_id") == num(p, "parentid")) {
					out.add(a);
				}
			}
			return out;
		}
		case "category/index": {
			JSONArray out = new JSONArray();
			for (Object o : seed.getJSONArray("sections")) {
				JSONObject s = (JSONObject) o;
				JSONArray items = new JSONArray();
				for (Object i : s.getJSONArray("items")) {
					items.add(tags.get(((JSONArray) i).getInteger(0)));
				}
				out.add(obj("title", s.getString("title"), "icon", img("section" + out.size()), "items", items));
			}
			return obj("section", obj("items", out));
		}
		case "cateInfo/index": {
			JSONObject tag = tags.get(num(p, "id"));
			String charge = str(p, "charge_type");
			final boolean byNew = "new".equals(p.get("hot_new"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : albums.values()) {
				boolean vip = a.getBooleanValue("is_charge");
				if (tag != null && (num(p, "type_id") == 0 || num(p, "type_id") == tag.getIntValue("type_id"))
						&& a.getJSONArray("tags").contains(tag.getInteger("id"))
						&& !("free".equals(charge) && vip) && !("vip".equals(charge) && !vip)) {
					rows.add(a);
				}
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					return byNew ? lastUpdate(y).compareTo(lastUpdate(x))
							: y.getIntValue("album_listen_total") - x.getIntValue("album_listen_total");
				}
			});
			int from = 0;
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).getString("id").equals(p.get("last_id"))) {
					from = i + 1;
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject a : page(rows, from, PAGE)) {
				List<JSONObject> its = storiesOf(a);
				list.add(obj("album_id", a.getInteger("id"), "title", a.getString("title"), "image", img("a" + a.get("id")),
						"intro", a.getString("intro"), "is_allow_listen", !a.getBooleanValue("is_charge"), "item_id",
						its.isEmpty() ? "" : its.get(0).getString("id"), "redirect_type", "album"));
			}
			return obj("list", list, "last_id", list.isEmpty() ? null : list.getJSONObject(list.size() - 1).getString("album_id"));
		}
		case "channel/index": {
			JSONArray out = new JSONArray();
			for (Object c : seed.getJSONArray("channels")) {
				out.add(channel((JSONObject) c));
			}
			return out;
		}
		case "channel/view": {
			JSONArray out = new JSONArray();
			for (JSONObject a : albums.values()) {
				if (a.getIntValue("category_id") == num(p, "cid")) {
					out.add(album(a, uid));
				}
			}
			if (out.isEmpty()) {
				throw new Fail("该分类暂无专辑");
			}
			return obj("album", out);
		}
		case "item/index": {
			JSONObject s = story(num(p, "iid"));
			int step = num(p, "yn") == 1 ? 1 : num(p, "yp") == 1 ? -1 : 0;
			if (step != 0) {
				JSONObject a = albums.get(num(p, "aid") != 0 ? num(p, "aid") : s.getIntValue("album_id"));
				List<JSONObject> its = a == null ? new ArrayList<JSONObject>() : storiesOf(a);
				int at = its.indexOf(s) + step;
				if (at < 0 || at >= its.size() || !its.contains(s)) {
					throw new Fail(step > 0 ? "已经是最后一首" : "已经是第一首");
				}
				s = its.get(at);
			}
			JSONObject o = story(s, uid);
			o.put("collection", obj("count", s.getIntValue("listen_count"), "self_collection", o.get("is_collection")));
			return o;
		}
		case "item/listen": {
			JSONObject s = story(num(p, "item_id"));
			int stop = num(p, "stop_time");
			LinkedHashMap<Integer, JSONObject> h = list(history, who);
			h.remove(s.getInteger("id"));
			h.put(s.getInteger("id"), obj("uid", uid == null ? 0 : Integer.valueOf(uid), "item_id", s.getInteger("id"), "stop_time",
					stop, "is_complete", stop >= Media.seconds(s.getString("id")) * 1000, "time", now()));
			return obj("item_id", s.getInteger("id"), "stop_time", stop);
		}
		case "item/comment": {
			JSONObject s = story(num(p, "item_id"));
			int last = num(p, "last_id");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject c : comments) {
				if (c.getIntValue("item_id") == s.getIntValue("id")) {
					mine.add(c);
				}
			}
			Collections.sort(mine, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					return y.getIntValue("id") - x.getIntValue("id");
				}
			});
			List<JSONObject> older = new ArrayList<JSONObject>();
			for (JSONObject c : mine) {
				if (last == 0 || c.getIntValue("id") < last) {
					older.add(c);
				}
			}
			JSONArray news = new JSONArray();
			for (JSONObject c : page(older, 0, PAGE)) {
				news.add(comment(c));
			}
			JSONObject out = obj("item", obj("title", s.getString("title"), "icon", img("s" + s.get("id")), "album_tile",
					albums.get(s.getIntValue("album_id")).getString("title")), "last_id",
					news.isEmpty() ? "" : news.getJSONObject(news.size() - 1).getString("id"), "new", news);
			if (last == 0) {
				Collections.sort(mine, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject x, JSONObject y) {
						return y.getIntValue("praise_count") - x.getIntValue("praise_count");
					}
				});
				JSONArray hot = new JSONArray();
				for (JSONObject c : mine) {
					if (c.getIntValue("praise_count") > 0 && hot.size() < 3) {
						hot.add(comment(c));
					}
				}
				out.put("hot", hot);
			}
			return out;
		}
		case "item/commentRelease": {
			JSONObject s = story(num(p, "id"));
			String content = str(p, "content").trim();
			if (content.length() == 0) {
				throw new Fail("评论内容不能为空");
			}
			JSONObject c = obj("id", ++nextId, "item_id", s.getInteger("id"), "uid", uid, "content", content, "create_time",
					now().substring(0, 16), "praise_count", 0);
			comments.add(c);
			return new Object[] { comment(c), "评论成功" };
		}
		case "item/commentPraise": {
			JSONObject c = null;
			for (JSONObject x : comments) {
				if (x.getString("id").equals(p.get("id"))) {
					c = x;
				}
			}
			if (c == null) {
				throw new Fail("评论不存在");
			}
			vote(who + ":comment:" + c.get("id"));
			c.put("praise_count", c.getIntValue("praise_count") + 1);
			return obj("praise_count", c.getIntValue("praise_count"));
		}
		case "login/index": {
			for (JSONObject u : users.values()) {
				if (str(p, "mobile").length() > 0 && str(p, "mobile").equals(u.getString("mobile"))) {
					if (str(p, "password").length() == 0 || !str(p, "password").equals(u.getString("password"))) {
						throw new Fail("密码错误");
					}
					return new Object[] { login(u), "登录成功" };
				}
			}
			throw new Fail("该手机号未注册");
		}
		case "login/sendcode": {
			String mobile = mobile(p);
			String code = String.valueOf(1000 + RANDOM.nextInt(9000));
			sms.put(mobile, code);
			System.out.println("[server] SMS code for " + mobile + ": " + code);
			return new Object[] { obj("mobile", mobile), "验证码已发送" };
		}
		case "login/reg_code": {
			String mobile = code(p);
			for (JSONObject u : users.values()) {
				if (mobile.equals(u.getString("mobile"))) {
					return new Object[] { login(u), "登录成功" };
				}
			}
			JSONObject u = newUser("用户" + mobile.substring(7));
			u.put("mobile", mobile);
			return new Object[] { login(u), "注册成功" };
		}
		case "login/logout":
			tokens.remove(str(p, "token"));
			return obj("uid", uid);
		case "oauth/register": {
			String type = str(p, "identity_type"), id = str(p, "identifier");
			if (type.length() == 0 || id.length() == 0) {
				throw new Fail("授权信息不完整");
			}
			for (JSONObject u : users.values()) {
				JSONArray ids = u.getJSONArray("oauth");
				if (ids != null && ids.contains(JSON.parseArray(JSON.toJSONString(new String[] { type, id })))) {
					return new Object[] { login(u), "登录成功" };
				}
			}
			JSONObject u = newUser(str(p, "nick_name").length() > 0 ? str(p, "nick_name") : "新用户");
			u.put("headimgurl", p.get("head_image"));
			u.put("oauth", JSON.parseArray(JSON.toJSONString(new String[][] { { type, id } })));
			return new Object[] { login(u), "注册成功" };
		}
		case "oauth/idOauth": {
			JSONObject u = users.get(need(p));
			for (JSONObject o : users.values()) {
				if (o != u && mobile(p).equals(o.getString("mobile"))) {
					throw new Fail("该手机号已绑定其他账号");
				}
			}
			String mobile = code(p);
			u.put("mobile", mobile);
			return new Object[] { obj("mobile", mobile), "绑定成功" };
		}
		case "payment/getsend": {
			need(p);
			JSONObject a = album(num(p, "albumid"));
			if (!a.getBooleanValue("is_charge")) {
				throw new Fail("该专辑免费，无需购买");
			}
			int pay = num(p, "paymentid");
			if (pay != 3 && pay != 5) {
				throw new Fail("不支持的支付方式");
			}
			String order = "P" + System.currentTimeMillis() + (++nextId);
			orders.add(obj("order_id", order, "uid", uid, "album_id", a.getInteger("id"), "paymentid", pay, "price",
					a.getInteger("price"), "status", "unpaid", "time", now()));
			if (pay == 3) {
				String s = "partner=\"2088000000000000\"&out_trade_no=\"" + order + "\"&subject=\"" + a.getString("title")
						+ "\"&total_fee=\"" + a.getInteger("price") + "\"&service=\"mobile.securitypay.pay\"";
				return obj("order_id", order, "paydata", s + "&sign=\"" + md5(s) + "\"&sign_type=\"MD5\"");
			}
			String nonce = md5(order + RANDOM.nextInt()).substring(0, 16), ts = String.valueOf(System.currentTimeMillis() / 1000);
			return obj("appId", "wx0000000000000000", "partnerId", "1000000001", "prepayId", "wx" + order, "nonceStr", nonce,
					"timeStamp", ts, "packageValue", "Sign=WXPay", "sign", md5(order + nonce + ts).toUpperCase(), "extData", order);
		}
		case "search/index": {
			JSONArray cats = new JSONArray();
			for (Object c : seed.getJSONArray("channels")) {
				cats.add(channel((JSONObject) c));
			}
			return obj("history", seed.getJSONArray("search"), "category", cats);
		}
		case "search/result": {
			String k = str(p, "k").trim().toLowerCase();
			int cid = num(p, "cid"), size = num(p, "size") > 0 ? num(p, "size") : 10, from = (Math.max(1, num(p, "p")) - 1) * size;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			if ("1".equals(p.get("type"))) {
				for (JSONObject a : albums.values()) {
					if ((cid <= 0 || a.getIntValue("category_id") == cid) && text(a).contains(k)) {
						rows.add(obj("album_id", a.getInteger("id"), "title", a.getString("title"), "image", img("a" + a.get("id")),
								"logo", img("a" + a.get("id")), "intro", a.getString("intro"), "is_charge", a.get("is_charge"),
								"item_num", storiesOf(a).size(), "category_id", a.get("category_id")));
					}
				}
			} else if ("2".equals(p.get("type"))) {
				for (JSONObject s : stories.values()) {
					if ((s.getString("title") + s.getString("intro") + s.getString("anchor") + text(albums.get(s.getIntValue("album_id"))))
							.toLowerCase().contains(k)) {
						JSONObject o = story(s, uid);
						o.put("album_name", o.get("album"));
						rows.add(o);
					}
				}
			} else {
				throw new Fail("搜索类型错误");
			}
			return obj("search_data", page(rows, from, size), "total", rows.size());
		}
		case "subject/index": {
			JSONArray out = new JSONArray();
			for (Object id : seed.getJSONArray("hot")) {
				JSONObject a = albums.get(id);
				out.add(obj("id", a.getInteger("id"), "logo", img("a" + id), "title", a.getString("title"), "is_charge",
						a.getBooleanValue("is_charge"), "intro", a.getString("intro")));
			}
			return out;
		}
		case "today/activePag": {
			JSONObject c = seed.getJSONObject("campaign");
			return obj("active_id", c.getString("active_id"), "pic_url", img("splash"), "begin_time", c.getString("begin_time"),
					"end_time", c.getString("end_time"));
		}
		case "today/ProgramIndividuation": {
			List<JSONObject> rows = new ArrayList<JSONObject>(stories.values());
			Collections.sort(rows, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					return y.getIntValue("listen_count") - x.getIntValue("listen_count");
				}
			});
			JSONArray out = new JSONArray();
			for (JSONObject s : page(rows, num(p, "last_id"), PAGE)) {
				out.add(story(s, uid));
			}
			return obj("last", String.valueOf(num(p, "last_id") + out.size()), "data", out);
		}
		case "today/ProgramReferrer": {
			List<Object> all = seed.getJSONArray("recommend");
			JSONArray out = new JSONArray();
			for (Object o : page(all, num(p, "last_id"), PAGE)) {
				out.add(feed((JSONObject) o, uid));
			}
			JSONArray focus = new JSONArray();
			for (Object o : seed.getJSONArray("focus")) {
				JSONObject f = (JSONObject) o, f2 = new JSONObject(true);
				f2.putAll(f);
				JSONObject s = f.containsKey("item_id") && f.getIntValue("redirect_type") == 2 ? stories.get(f.getInteger("item_id")) : null;
				JSONObject a = s != null ? albums.get(s.getInteger("album_id")) : albums.get(f.getInteger("album_id"));
				f2.put("img", img("focus" + focus.size()));
				f2.put("link", f.containsKey("link") ? "http://m.storyhub.example" + f.getString("link") : "");
				f2.put("is_charge", a != null && a.getBooleanValue("is_charge"));
				f2.put("is_allow_listen", s != null ? allowed(s) : !f2.getBooleanValue("is_charge"));
				focus.add(f2);
			}
			return obj("last", String.valueOf(num(p, "last_id") + out.size()), "data", out, "focus_img", focus);
		}
		case "today/ProgramNew": {
			TreeMap<String, JSONArray> days = new TreeMap<String, JSONArray>(Collections.reverseOrder());
			for (JSONObject s : stories.values()) {
				String day = s.getString("publish_time").substring(0, 10);
				if (p.get("time") == null || day.compareTo(p.get("time")) <= 0) {
					if (!days.containsKey(day)) {
						days.put(day, new JSONArray());
					}
					days.get(day).add(story(s, uid));
				}
			}
			int n = num(p, "day") > 0 ? num(p, "day") : 2;
			JSONArray out = new JSONArray();
			String next = p.get("time") == null ? "0000-00-00" : p.get("time");
			for (Map.Entry<String, JSONArray> e : days.entrySet()) {
				if (out.size() < n) {
					out.add(obj("time", e.getKey(), "day_data", e.getValue()));
					next = previousDay(e.getKey());
				}
			}
			return obj("next_day", next, "days", out);
		}
		case "today/liveItem": {
			JSONObject l = lives.get(num(p, "item_id"));
			if (l == null) {
				throw new Fail("直播不存在");
			}
			return liveItem(l, l.getString("title"), "");
		}
		case "user/activity": {
			JSONObject c = seed.getJSONObject("campaign");
			if (!c.getString("active_id").equals(p.get("active_id"))) {
				throw new Fail("活动已结束");
			}
			return obj("media", img("splash"), "url", "http://m.storyhub.example/?to=active&id=" + c.getString("active_id"),
					"title", c.getString("title"));
		}
		case "user/addfeedback": {
			need(p);
			if (str(p, "content").trim().length() == 0) {
				throw new Fail("请输入反馈内容");
			}
			feedback.add(obj("uid", uid, "contact", str(p, "contact"), "content", str(p, "content").trim(), "time", now()));
			return new Object[] { obj("count", feedback.size()), "反馈成功" };
		}
		case "user/collection":
		case "user/subscribe":
		case "user/history": {
			need(p);
			Map<String, LinkedHashMap<Integer, JSONObject>> m = call.endsWith("collection") ? collects
					: call.endsWith("subscribe") ? subs : history;
			List<JSONObject> rows = new ArrayList<JSONObject>(list(m, uid).values());
			Collections.reverse(rows);
			JSONArray out = new JSONArray();
			for (JSONObject r : rows) {
				JSONObject o = new JSONObject(true);
				o.putAll(r);
				if (m == subs) {
					o.put("album", album(albums.get(r.getInteger("album_id")), uid));
				} else {
					o.put("item", story(stories.get(r.getInteger("item_id")), uid));
				}
				out.add(o);
			}
			return out;
		}
		case "user/collectionitem": {
			need(p);
			JSONObject s = story(num(p, "iid"));
			boolean cancel = list(collects, uid).remove(s.getInteger("id")) != null;
			if (!cancel) {
				list(collects, uid).put(s.getInteger("id"), obj("item_id", s.getInteger("id"), "time", now()));
			}
			return new Object[] { obj("cancel", cancel), cancel ? "取消收藏成功" : "收藏成功" };
		}
		case "user/dosubscribe": {
			need(p);
			JSONObject a = album(num(p, "aid"));
			boolean cancel = list(subs, uid).remove(a.getInteger("id")) != null;
			if (!cancel) {
				if (a.getBooleanValue("is_charge")) {
					throw new Fail("请先购买该专辑");
				}
				list(subs, uid).put(a.getInteger("id"), obj("album_id", a.getInteger("id"), "time", now()));
			}
			String msg = cancel ? "取消订阅" : "订阅成功";
			return new Object[] { obj("cancel", cancel, "msg", msg), msg };
		}
		case "user/index": {
			JSONObject u = user(users.get(need(p)));
			u.put("token", str(p, "token"));
			return u;
		}
		case "user/live": {
			need(p);
			int type = num(p, "type");
			if (type < 1 || type > 3) {
				throw new Fail("直播类型错误");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject l : lives.values()) {
				if (Integer.signum(l.getIntValue("day")) == type - 2) {
					rows.add(l);
				}
			}
			if (type == 1) {
				Collections.reverse(rows);
			}
			JSONArray out = new JSONArray();
			for (JSONObject l : rows) {
				JSONArray items = new JSONArray();
				for (Object i : l.getJSONArray("list")) {
					items.add(liveItem(l, ((JSONArray) i).getString(0), ((JSONArray) i).getString(1)));
				}
				out.add(obj("lesson_id", l.getString("lesson_id"), "title", l.getString("title"), "teacher", l.getString("teacher"),
						"live_time", day(l.getIntValue("day")) + " " + l.getString("time"), "logo", img("live" + l.get("lesson_id")),
						"url", streams(l), "list", items, "channel_id", l.getString("channel_id"), "lesson_type", l.getString("lesson_type")));
			}
			return out;
		}
		case "user/praiseitem": {
			JSONObject s = story(num(p, "iid"));
			vote(who + ":item:" + s.get("id"));
			s.put("praise_count", s.getIntValue("praise_count") + 1);
			return obj("praise_count", s.getIntValue("praise_count"));
		}
		case "user/profile": {
			JSONObject u = users.get(need(p));
			boolean changed = false;
			if (p.containsKey("nickname")) {
				if (str(p, "nickname").trim().length() == 0) {
					throw new Fail("昵称不能为空");
				}
				u.put("nickname", str(p, "nickname").trim());
				changed = true;
			}
			if (p.containsKey("baby_sex")) {
				if (!str(p, "baby_sex").matches("[12]")) {
					throw new Fail("性别错误");
				}
				u.put("baby_sex", num(p, "baby_sex"));
				changed = true;
			}
			if (p.containsKey("baby_born")) {
				u.put("baby_born", str(p, "baby_born"));
				changed = true;
			}
			if (files.containsKey("head_img")) {
				String path = "/upload/avatar/" + uid + "-" + (++nextId) + ".jpg";
				stored.put(path, files.get("head_img"));
				u.put("headimgurl", Server.CDN + path);
				changed = true;
			}
			if (!changed) {
				throw new Fail("没有要修改的资料");
			}
			return new Object[] { user(u), "修改成功" };
		}
		case "user/setarea": {
			JSONObject u = users.get(need(p));
			if (num(p, "cid") == 0) {
				throw new Fail("请选择地区");
			}
			int[] ids = "2".equals(p.get("ctype")) ? new int[] { num(p, "cid"), 0, 0, 0 }
					: new int[] { num(p, "cid"), num(p, "provinceid"), num(p, "cityid"), num(p, "districtid") };
			JSONArray area = new JSONArray();
			for (int id : ids) {
				if (id != 0 && !areas.containsKey(id)) {
					throw new Fail("地区不存在");
				}
				area.add(id);
			}
			u.put("area", area);
			return new Object[] { user(u), "城市修改成功" };
		}
		case "user/umeng_token":
			push.put(who, str(p, "state"));
			return obj("state", str(p, "state"));
		case "user/uploaditem": {
			need(p);
			if (str(p, "title").trim().length() == 0) {
				throw new Fail("请输入标题");
			}
			if (!files.containsKey("file_upload")) {
				throw new Fail("请选择录音文件");
			}
			String path = "/upload/records/" + uid + "-" + (++nextId) + ".wav";
			stored.put(path, files.get("file_upload"));
			uploads.add(obj("uid", uid, "title", str(p, "title").trim(), "detailInfo", str(p, "detailInfo"), "file", Server.CDN + path,
					"size", files.get("file_upload").length, "time", now()));
			return new Object[] { obj("file", Server.CDN + path), "上传成功" };
		}
		case "book/index": { // the e-book shelf that BookListActivity lists
			JSONArray out = new JSONArray();
			for (JSONObject b : books.values()) {
				out.add(obj("id", b.getInteger("id"), "title", b.getString("title"), "author", b.getString("author"), "coverUrl",
						img("book" + b.get("id")), "fileUrl", Server.CDN + "/books/" + b.get("id") + ".epub", "fileSize",
						epub(b.getString("id")).length));
			}
			return out;
		}
		default:
			throw new Fail("未知的请求");
		}
	}

	// ---- pieces of replies ----

	private static JSONObject story(JSONObject s, String uid) {
		JSONObject a = albums.get(s.getIntValue("album_id"));
		int id = s.getIntValue("id");
		JSONArray tg = new JSONArray();
		for (Object t : a.getJSONArray("tags")) {
			if (tg.size() < 3) {
				tg.add(tags.get(t));
			}
		}
		String title = s.getString("title");
		return obj("id", id, "item_id", id, "title", title, "short_title", title.length() > 6 ? title.substring(0, 6) : title,
				"album_id", a.getInteger("id"), "album", a.getString("title"), "icon", img("s" + id), "image", img("s" + id),
				"image_big", img("s" + id + "big"), "media", Server.CDN + "/media/" + id + ".wav", "intro", s.getString("intro"),
				"desc", s.getString("intro") + "<br/>主播：" + s.getString("anchor"), "link", "", "publish_time",
				s.getString("publish_time"), "listen_count", s.getIntValue("listen_count"), "praise_count",
				s.getIntValue("praise_count"), "anchor", s.getString("anchor"), "from", a.getString("title"), "audio_duration",
				Media.seconds(String.valueOf(id)), "file_size", Media.wavSize(String.valueOf(id)), "redirect_type", 2,
				"is_collection", uid != null && list(collects, uid).containsKey(id), "is_allow_listen", allowed(s), "is_down",
				a.getBooleanValue("is_charge") ? 0 : 1, "tags", tg);
	}

	/** A recommend row: a story, an album (item_id 0) or a web page (redirect_type 1). */
	private static JSONObject feed(JSONObject r, String uid) {
		if (r.containsKey("item")) {
			return story(story(r.getIntValue("item")), uid);
		}
		if (r.containsKey("album")) {
			JSONObject a = album(r.getIntValue("album")), o = story(storiesOf(a).get(0), uid);
			o.putAll(obj("id", 0, "item_id", 0, "link", a.getInteger("id"), "title", a.getString("title"), "short_title", "专辑",
					"intro", a.getString("intro"), "image", img("a" + a.get("id")), "icon", img("a" + a.get("id")),
					"is_allow_listen", !a.getBooleanValue("is_charge")));
			return o;
		}
		return obj("id", 0, "item_id", 0, "redirect_type", 1, "link", "http://m.storyhub.example" + r.getString("link"), "title",
				r.getString("title"), "short_title", "推荐", "intro", r.getString("intro"), "image", img("web"), "is_allow_listen",
				true, "tags", new JSONArray());
	}

	private static JSONObject album(JSONObject a, String uid) {
		int id = a.getIntValue("id");
		boolean vip = a.getBooleanValue("is_charge");
		return obj("id", id, "title", a.getString("title"), "logo", img("a" + id), "image", img("a" + id), "intro",
				a.getString("intro"), "detail_intro", a.getString("intro") + "。共" + storiesOf(a).size() + "集。", "detail_url",
				"http://m.audiotales.example/album/" + id + ".html", "category_id", a.getIntValue("category_id"), "is_hot",
				a.getBooleanValue("is_hot"), "is_charge", vip, "price", a.getIntValue("price"), "recommend", a.getString("intro"),
				"is_subscribe", uid != null && list(subs, uid).containsKey(id), "is_allow_listen", !vip, "is_down", vip ? 0 : 1,
				"album_listen_total", a.getIntValue("album_listen_total"), "item_num", storiesOf(a).size(), "item_last_update",
				lastUpdate(a));
	}

	private static JSONObject comment(JSONObject c) {
		JSONObject u = c.getString("uid") == null ? null : users.get(c.getString("uid"));
		return obj("id", c.getString("id"), "headimg", u == null ? img("guest") : user(u).getString("headimgurl"), "nickname",
				u == null ? "游客" : u.getString("nickname"), "create_time", c.getString("create_time"), "content",
				c.getString("content"), "praise_count", c.getIntValue("praise_count"));
	}

	private static JSONObject user(JSONObject u) {
		JSONObject o = obj("uid", u.getString("uid"), "nickname", u.getString("nickname"), "mobile", u.getString("mobile"),
				"headimgurl", u.getString("headimgurl") != null && u.getString("headimgurl").length() > 0 ? u.getString("headimgurl")
						: img("avatar" + u.getString("uid")), "regist_time", u.getString("regist_time"), "baby_born",
				u.getString("baby_born"), "baby_sex", u.getIntValue("baby_sex"), "register",
				u.getString("mobile") == null || u.getString("mobile").length() == 0 ? "0" : "1");
		JSONArray area = u.getJSONArray("area");
		String[] keys = { "country_data", "province_data", "city_data", "district_data" };
		for (int i = 0; i < keys.length; i++) {
			o.put(keys[i], area != null && i < area.size() ? areas.get(area.getInteger(i)) : null);
		}
		return o;
	}

	private static JSONObject login(JSONObject u) {
		String token = md5(u.getString("uid") + System.nanoTime() + RANDOM.nextLong());
		tokens.put(token, u.getString("uid"));
		JSONObject o = user(u);
		o.put("token", token);
		return o;
	}

	private static JSONObject newUser(String nickname) {
		String uid = String.valueOf(++nextId);
		JSONObject u = obj("uid", uid, "mobile", "", "password", "", "nickname", nickname, "baby_born", "", "baby_sex", 1,
				"regist_time", now(), "area", new JSONArray());
		users.put(uid, u);
		return u;
	}

	private static JSONObject channel(JSONObject c) {
		return obj("id", c.getInteger("id"), "name", c.getString("name"), "image", img("c" + c.get("id")));
	}

	private static JSONObject liveItem(JSONObject l, String title, String itemId) {
		return obj("title", title, "lesson_id", l.getString("lesson_id"), "item_id", itemId, "channel_id", l.getString("channel_id"),
				"url", streams(l), "lesson_type", l.getString("lesson_type"));
	}

	private static JSONArray streams(JSONObject l) {
		JSONArray a = new JSONArray();
		a.add(obj("title", "标清", "url", Server.CDN + "/media/live" + l.get("lesson_id") + ".wav"));
		return a;
	}

	// ---- web pages, stored files ----

	/** HTML for the web pages the app opens, or null when the path is not one. */
	static synchronized String html(String path, Map<String, String> p) {
		StringBuilder b = new StringBuilder();
		if ("/".equals(path) && "lesson".equals(p.get("_c"))) {
			String uid = uid(p);
			b.append(uid == null ? "<p>未登录</p>" : "<p>欢迎，" + users.get(uid).getString("nickname") + "</p>").append("<ul>");
			if ("gkUrl".equals(p.get("_a"))) {
				for (JSONObject l : lives.values()) {
					b.append("<li>").append(day(l.getIntValue("day"))).append(' ').append(l.getString("time")).append(' ')
							.append(l.getString("title")).append(" - ").append(l.getString("teacher")).append("</li>");
				}
				return page("公开课", b.append("</ul>"));
			}
			boolean jp = "jpUrl".equals(p.get("_a"));
			for (JSONObject a : albums.values()) {
				if (!jp || a.getBooleanValue("is_charge")) {
					b.append("<li>").append(a.getString("title")).append(jp ? " ￥" + a.get("price") : "").append("</li>");
				}
			}
			return page(jp ? "精品课" : "音频广播", b.append("</ul>"));
		}
		if ("/".equals(path) && "url".equals(p.get("to")) && stories.containsKey(num(p, "url"))) {
			JSONObject s = stories.get(num(p, "url"));
			return page(s.getString("title"), b.append("<p>").append(s.getString("intro")).append("</p><audio controls src=\"")
					.append(Server.CDN).append("/media/").append(s.get("id")).append(".wav\"></audio>"));
		}
		if ("/".equals(path) && "channel".equals(p.get("to"))) {
			path = "/album/" + p.get("alid") + ".html";
		}
		if ("/".equals(path) && "active".equals(p.get("to"))) {
			JSONObject c = seed.getJSONObject("campaign");
			return page(c.getString("title"), b.append("<img src=\"").append(img("splash")).append("\"/><p>")
					.append(c.getString("begin_time")).append(" ~ ").append(c.getString("end_time")).append("</p>"));
		}
		String id = path.replaceAll("^/(album|web)/(\\d+)\\.html$", "$2");
		if (path.startsWith("/album/") && !id.equals(path) && albums.containsKey(Integer.valueOf(id))) {
			JSONObject a = albums.get(Integer.valueOf(id));
			b.append("<img src=\"").append(img("a" + id)).append("\"/><p>").append(a.getString("intro")).append("</p><ol>");
			for (JSONObject s : storiesOf(a)) {
				b.append("<li>").append(s.getString("title")).append("</li>");
			}
			return page(a.getString("title"), b.append("</ol>"));
		}
		JSONArray text = path.startsWith("/web/") ? seed.getJSONObject("pages").getJSONArray(id)
				: "/common_ext_index/1.html".equals(path) ? seed.getJSONArray("notice") : null;
		return text == null ? null : page(text.getString(0), b.append("<p>").append(text.getString(1)).append("</p>"));
	}

	private static String page(String title, StringBuilder body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	/** A POSTed file (the recording upload at /upload/records): kept and answered with its URL. */
	static synchronized String upload(String path, byte[] body, Map<String, byte[]> files) {
		byte[] data = files.isEmpty() ? body : files.values().iterator().next();
		String at = path.replaceAll("/+$", "") + "/" + (++nextId) + ".wav";
		stored.put(at, data);
		uploads.add(obj("file", Server.CDN + at, "size", data.length, "time", now()));
		return JSON.toJSONString(obj("status", true, "data", obj("url", Server.CDN + at), "msg", "上传成功"));
	}

	static synchronized byte[] stored(String path) {
		return stored.get(path);
	}

	static synchronized byte[] epub(String id) {
		JSONObject b = id.matches("\\d+") ? books.get(Integer.valueOf(id)) : null;
		return b == null ? null : Media.epub(b.getIntValue("id"), b.getString("title"), b.getString("author"));
	}

	// ---- helpers ----

	/** The user of a known token, or null (no token, or an unknown one). */
	private static String uid(Map<String, String> p) {
		return p.get("token") == null ? null : tokens.get(p.get("token"));
	}

	/** The user of the request; a missing or unknown token is refused. */
	private static String need(Map<String, String> p) {
		if (str(p, "token").length() == 0) {
			throw new Fail("请先登录");
		}
		String uid = uid(p);
		if (uid == null) {
			throw new Fail("登录已失效，请重新登录");
		}
		return uid;
	}

	private static String mobile(Map<String, String> p) {
		if (!str(p, "mobile").trim().matches("1\\d{10}")) {
			throw new Fail("请输入正确的手机号码");
		}
		return str(p, "mobile").trim();
	}

	/** Checks the SMS code sent to the mobile; a code is good for one use. */
	private static String code(Map<String, String> p) {
		String mobile = mobile(p);
		if (sms.get(mobile) == null || !sms.get(mobile).equals(str(p, "code").trim())) {
			throw new Fail("验证码错误");
		}
		sms.remove(mobile);
		return mobile;
	}

	private static void vote(String key) {
		if (!voted.add(key)) {
			throw new Fail("已赞过");
		}
	}

	private static boolean allowed(JSONObject s) {
		return !albums.get(s.getIntValue("album_id")).getBooleanValue("is_charge") || s.getBooleanValue("free");
	}

	private static JSONObject album(int id) {
		if (!albums.containsKey(id)) {
			throw new Fail("专辑不存在");
		}
		return albums.get(id);
	}

	private static JSONObject story(int id) {
		if (!stories.containsKey(id)) {
			throw new Fail("节目不存在");
		}
		return stories.get(id);
	}

	private static List<JSONObject> storiesOf(JSONObject a) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : stories.values()) {
			if (s.getIntValue("album_id") == a.getIntValue("id")) {
				out.add(s);
			}
		}
		return out;
	}

	private static String lastUpdate(JSONObject a) {
		String last = "";
		for (JSONObject s : storiesOf(a)) {
			last = s.getString("publish_time").compareTo(last) > 0 ? s.getString("publish_time") : last;
		}
		return last;
	}

	private static String text(JSONObject a) {
		String t = a.getString("title") + a.getString("intro");
		for (Object c : seed.getJSONArray("channels")) {
			t += ((JSONObject) c).getIntValue("id") == a.getIntValue("category_id") ? ((JSONObject) c).getString("name") : "";
		}
		for (Object id : a.getJSONArray("tags")) {
			t += tags.get(id).getString("title");
		}
		return t.toLowerCase();
	}

	private static LinkedHashMap<Integer, JSONObject> list(Map<String, LinkedHashMap<Integer, JSONObject>> m, String key) {
		if (!m.containsKey(key)) {
			m.put(key, new LinkedHashMap<Integer, JSONObject>());
		}
		return m.get(key);
	}

	private static <T> List<T> page(List<T> all, int from, int size) {
		return from >= all.size() || from < 0 ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static Map<Integer, JSONObject> index(JSONArray a, String key) {
		Map<Integer, JSONObject> m = new LinkedHashMap<Integer, JSONObject>();
		for (Object o : a) {
			m.put(((JSONObject) o).getInteger(key), (JSONObject) o);
		}
		return m;
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static String str(Map<String, String> p, String k) {
		return p.get(k) == null ? "" : p.get(k);
	}

	private static int num(Map<String, String> p, String k) {
		try {
			return Integer.parseInt(str(p, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String img(String name) {
		return Server.CDN + "/img/" + name + ".png";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private static String previousDay(String day) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			return f.format(new Date(f.parse(day).getTime() - 43200000L));
		} catch (Exception e) {
			return day;
		}
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(Media.UTF8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
