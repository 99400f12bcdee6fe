/*
 * Stand-in for the app's backend server (api.service.example), which cannot be had: the user centre
 * (info.usercenter.*, yorkbbs.users.info.spaceid, follows, notices, nearby users, profile pictures), computed from the
 * store's users, items, favorites, comments (kept by the merchant screens) and this area's history, follows, notices.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Keys of this area: history {id, uid, itemid, addtime} (one per user and listing, newest first; {@link #recordHistory}
 * is the hook info.item.view calls), follows {uid, tuid, addtime}. Notices (also written by ForumHandlers):
 * {nid, ntype (1 follow, 2 @, 3-5 reply, 7 like), nfromuid, nfromname, ntouid, ntoname, ntid, fid, ntitle,
 * ncreatetime "yyyy-MM-dd HH:mm:ss", format_ncreatetime, md "MM-dd", nisview, nisclose}.
 */
public class UserCenterHandlers {

	public static void register(AppServer s) {
		Data d = s.data;
		s.register("info.usercenter.itemhistorylist", req -> {
			JsonObject me = d.userBySession(req.str("sessionkey"));
			return AppServer.page(me == null ? new ArrayList<>() : listed(d, "history", "id", uid(me)), req);
		});
		s.register("info.usercenter.itemfavdel", req -> remove(d, req, "favorites", "favoriteid", req.str("favoriteid")));
		s.register("info.usercenter.itemhistorydel", req -> remove(d, req, "history", "id", req.str("id")));
		// the user's own listings / the listings they reviewed (spaceid = another user, else the logged-in one)
		s.register("info.usercenter.itemlist", req -> AppServer.page(posted(d, target(d, req)), req));
		s.register("info.usercenter.itemcommentlist", req -> AppServer.page(reviewed(d, target(d, req)), req));
		// the profile of user spaceid, with follows and background
		s.register("yorkbbs.users.info.spaceid", req -> userInfo(d, req));
		s.register("yorkbbs.user.attention", req -> attention(d, req));
		s.register("yorkbbs.user.notice", req -> {
			JsonObject me = d.userBySession(req.str("sessionkey"));
			List<JsonObject> found = new ArrayList<>();
			synchronized (d) {
				for (JsonElement e : d.array("notices")) {
					JsonObject n = e.getAsJsonObject();
					if (me != null && uid(me).equals(Data.str(n, "ntouid"))) {
						found.add(n.deepCopy());
						n.addProperty("nisview", "1");
					}
				}
			}
			found.sort(Comparator.comparing((JsonObject n) -> Data.str(n, "ncreatetime")).reversed());
			return AppServer.page(found, req);
		});
		s.register("yorkbbs.user.msgcount", req -> {
			JsonObject me = d.userBySession(req.str("sessionkey"));
			JsonArray list = new JsonArray();
			if (me != null) {
				int notices = 0;
				synchronized (d) {
					for (JsonElement e : d.array("notices")) {
						JsonObject n = e.getAsJsonObject();
						if (uid(me).equals(Data.str(n, "ntouid")) && "0".equals(Data.str(n, "nisview"))) {
							notices++;
						}
					}
				}
				list.add(count(uid(me), "1", notices));
				list.add(count(uid(me), "3", PMHandlers.unread(d, uid(me))));
			}
			JsonObject reply = AppServer.ok();
			reply.add("list", list);
			return reply;
		});
		s.register("yorkbbs.user.nearusers", req -> nearUsers(d, req));
		s.register("yorkbbs.users.modify.location", req -> {
			JsonObject me = d.userBySession(req.str("sessionkey"));
			if (me == null) {
				return AppServer.error("请先登录");
			}
			synchronized (d) {
				me.remove("lat");
				me.remove("lng");
			}
			return AppServer.ok();
		});
		s.register("yorkbbs.users.set.app.profilebg", req -> picture(d, req, "profiletopbg"));
	}

	static String uid(JsonObject user) {
		return Data.str(user, "uid");
	}

	/**
	 * Records that the logged-in user (sessionkey) opened a listing (itemid): info.item.view calls this.
	 * One entry per user and listing, the newest on top; nothing when logged out.
	 */
	public static void recordHistory(Data d, Request req) {
		JsonObject me = d.userBySession(req.str("sessionkey"));
		String itemid = req.str("itemid");
		if (me == null || itemid == null) {
			return;
		}
		String uid = uid(me);
		synchronized (d) {
			JsonArray history = d.array("history");
			int id = 1;
			for (int i = history.size() - 1; i >= 0; i--) {
				JsonObject h = history.get(i).getAsJsonObject();
				id = Math.max(id, Integer.parseInt(Data.str(h, "id")) + 1);
				if (uid.equals(Data.str(h, "uid")) && itemid.equals(Data.str(h, "itemid"))) {
					history.remove(i);
				}
			}
			JsonObject h = new JsonObject();
			h.addProperty("id", String.valueOf(id));
			h.addProperty("uid", uid);
			h.addProperty("itemid", itemid);
			h.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
			history.add(h);
		}
	}

	/** Entries of a favorites/history key for a user, newest first, joined with their listing (CategoryFavor). */
	static List<JsonObject> listed(Data d, String key, String idField, String uid) {
		List<JsonObject> found = new ArrayList<>();
		synchronized (d) {
			for (JsonElement e : d.array(key)) {
				JsonObject o = e.getAsJsonObject();
				JsonObject item = d.find("items", "itemid", Data.str(o, "itemid"));
				if (!uid.equals(Data.str(o, "uid")) || item == null) continue;
				JsonObject f = new JsonObject();
				f.addProperty(idField, Data.str(o, idField));
				f.addProperty("itemid", Data.str(item, "itemid"));
				f.addProperty("cid", Data.str(item, "cid"));
				f.addProperty("title", Data.str(item, "title"));
				f.addProperty("tel", Data.str(item, "tel"));
				f.addProperty("categoryname", Data.str(item, "categoryname"));
				f.addProperty("addtime", Data.str(o, "addtime").isEmpty() ? "0" : Data.str(o, "addtime"));
				found.add(0, f);
			}
		}
		return found;
	}

	static JsonObject remove(Data d, Request req, String key, String field, String id) {
		JsonObject me = d.userBySession(req.str("sessionkey"));
		if (me == null) {
			return AppServer.error("请先登录");
		}
		synchronized (d) {
			JsonArray arr = d.array(key);
			for (int i = arr.size() - 1; i >= 0; i--) {
				JsonObject o = arr.get(i).getAsJsonObject();
				if (Data.str(o, field).equals(id) && uid(me).equals(Data.str(o, "uid"))) {
					arr.remove(i);
					return AppServer.ok();
				}
			}
		}
		return AppServer.error("没有这条记录");
	}

	/** spaceid if given, else the logged-in user's uid ("" when neither). */
	static String target(Data d, Request req) {
		String spaceid = req.str("spaceid", "");
		if (!spaceid.isEmpty()) {
			return spaceid;
		}
		JsonObject me = d.userBySession(req.str("sessionkey"));
		return me == null ? "" : uid(me);
	}

	/** A listing as MyCategory, dated by the given time. */
	static JsonObject myCategory(JsonObject item, String addtime) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "itemid", "cid", "title", "apptitle", "logo", "categoryname" }) {
			o.addProperty(k, Data.str(item, k));
		}
		o.addProperty("addtime", addtime.isEmpty() ? "0" : addtime);
		o.addProperty("checkstatus", "1");
		o.addProperty("paytype", "0");
		return o;
	}

	/** Listings whose poster (uid, or posterid) is the user, newest first. */
	static List<JsonObject> posted(Data d, String uid) {
		List<JsonObject> found = new ArrayList<>();
		synchronized (d) {
			for (JsonElement e : d.array("items")) {
				JsonObject it = e.getAsJsonObject();
				if (!uid.isEmpty() && (uid.equals(Data.str(it, "uid")) || uid.equals(Data.str(it, "posterid")))) {
					found.add(0, myCategory(it, Data.str(it, "addtime")));
				}
			}
		}
		return MerchantHandlers.newestFirst(found);
	}

	/** Listings the user reviewed (one row per review), newest first. */
	static List<JsonObject> reviewed(Data d, String uid) {
		List<JsonObject> found = new ArrayList<>();
		synchronized (d) {
			for (JsonElement e : d.array("comments")) {
				JsonObject c = e.getAsJsonObject();
				JsonObject item = d.find("items", "itemid", Data.str(c, "itemid"));
				if (!uid.isEmpty() && uid.equals(Data.str(c, "uid")) && item != null) {
					found.add(0, myCategory(item, Data.str(c, "addtime")));
				}
			}
		}
		return MerchantHandlers.newestFirst(found);
	}

	static boolean follows(Data d, String uid, String tuid) {
		synchronized (d) {
			for (JsonElement e : d.array("follows")) {
				JsonObject f = e.getAsJsonObject();
				if (uid.equals(Data.str(f, "uid")) && tuid.equals(Data.str(f, "tuid"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** How many objects of a top-level array (follows, topics) have the field equal to uid. */
	static int countOf(Data d, String key, String field, String uid) {
		int n = 0;
		synchronized (d) {
			for (JsonElement e : d.array(key)) {
				if (uid.equals(Data.str(e.getAsJsonObject(), field))) n++;
			}
		}
		return n;
	}

	/** UserInfo of spaceid (a bare object); attention = whether the logged-in user follows them. */
	static JsonElement userInfo(Data d, Request req) {
		JsonObject user = d.find("users", "uid", req.str("spaceid", ""));
		if (user == null) {
			return AppServer.error("用户不存在");
		}
		JsonObject me = d.userBySession(req.str("sessionkey"));
		JsonObject o = AppServer.ok();
		for (String k : new String[] { "uid", "username", "icon", "profiletopbg", "mood", "nickname", "birthday",
				"relation", "credits", "userlv", "joindate", "lastvisit" }) {
			o.addProperty(k, Data.str(user, k));
		}
		o.addProperty("sex", "1".equals(Data.str(user, "sex")) ? "男" : "2".equals(Data.str(user, "sex")) ? "女" : "");
		o.addProperty("age", AccountHandlers.age(Data.str(user, "birthday")));
		o.addProperty("attens", String.valueOf(countOf(d, "follows", "uid", uid(user))));
		o.addProperty("fans", String.valueOf(countOf(d, "follows", "tuid", uid(user))));
		o.addProperty("attention", me != null && follows(d, uid(me), uid(user)) ? "1" : "0");
		o.addProperty("topiccount", String.valueOf(countOf(d, "topics", "posterid", uid(user))));
		return o;
	}

	/** do=addattention (follow tuid, once) or do=attentionlist (type 1 following / 2 fans of tuid, "0" = me). */
	static JsonElement attention(Data d, Request req) {
		JsonObject me = d.userBySession(req.str("sessionkey"));
		if (me == null) {
			return AppServer.error("请先登录");
		}
		String tuid = req.str("tuid", "0");
		if ("addattention".equals(req.str("do"))) {
			JsonObject target = d.find("users", "uid", tuid);
			if (target == null || tuid.equals(uid(me))) {
				return AppServer.error("不能关注");
			}
			synchronized (d) {
				if (!follows(d, uid(me), tuid)) {
					Date now = new Date();
					JsonObject f = new JsonObject();
					f.addProperty("uid", uid(me));
					f.addProperty("tuid", tuid);
					f.addProperty("addtime", String.valueOf(now.getTime() / 1000));
					d.array("follows").add(f);
					JsonObject n = new JsonObject();
					n.addProperty("nid", String.valueOf(d.array("notices").size() + 1));
					n.addProperty("ntype", "1");
					n.addProperty("nfromuid", uid(me));
					n.addProperty("nfromname", Data.str(me, "username"));
					n.addProperty("ntouid", tuid);
					n.addProperty("ntoname", Data.str(target, "username"));
					n.addProperty("ntid", "0");
					n.addProperty("fid", "0");
					n.addProperty("ntitle", Data.str(me, "username") + " 关注了你");
					n.addProperty("ncreatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
					n.addProperty("format_ncreatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
					n.addProperty("md", new SimpleDateFormat("MM-dd").format(now));
					n.addProperty("nisview", "0");
					n.addProperty("nisclose", "0");
					d.array("notices").add(n);
				}
			}
			return AppServer.ok();
		}
		String who = "0".equals(tuid) ? uid(me) : tuid;
		boolean fans = "2".equals(req.str("type"));
		List<JsonObject> found = new ArrayList<>();
		synchronized (d) {
			for (JsonElement e : d.array("follows")) {
				JsonObject f = e.getAsJsonObject();
				if (!who.equals(Data.str(f, fans ? "tuid" : "uid"))) continue;
				JsonObject u = d.find("users", "uid", Data.str(f, fans ? "uid" : "tuid"));
				if (u == null) continue;
				JsonObject o = new JsonObject();
				o.addProperty("uid", uid(u));
				o.addProperty("username", Data.str(u, "username"));
				o.addProperty("nickname", Data.str(u, "nickname"));
				o.addProperty("avatar", Data.str(u, "icon"));
				o.addProperty("gender", Data.str(u, "sex").isEmpty() ? "0" : Data.str(u, "sex"));
				o.addProperty("bday", AccountHandlers.age(Data.str(u, "birthday")));
				o.addProperty("relation", Data.str(u, "relation"));
				o.addProperty("aattentime", Data.str(f, "addtime"));
				found.add(0, o);
			}
		}
		return AppServer.page(found, req);
	}

	/** Users with a location, by distance from lat/lng (which become the caller's own location), gender 0 all / 1 / 2. */
	static JsonElement nearUsers(Data d, Request req) {
		JsonObject me = d.userBySession(req.str("sessionkey"));
		Double lat = req.dbl("lat"), lng = req.dbl("lng");
		if (me == null || lat == null || lng == null) {
			return AppServer.error("请先登录并定位");
		}
		String gender = req.str("gender", "0");
		List<JsonObject> found = new ArrayList<>();
		synchronized (d) {
			me.addProperty("lat", lat);
			me.addProperty("lng", lng);
			for (JsonElement e : d.array("users")) {
				JsonObject u = e.getAsJsonObject();
				if (!u.has("lat") || !u.has("lng")) continue;
				if (!"0".equals(gender) && !gender.equals(Data.str(u, "sex"))) continue;
				JsonObject o = new JsonObject();
				o.addProperty("uid", uid(u));
				o.addProperty("username", Data.str(u, "username"));
				o.addProperty("avatar", Data.str(u, "icon"));
				o.addProperty("gender", Data.str(u, "sex").isEmpty() ? "0" : Data.str(u, "sex"));
				o.addProperty("bday", AccountHandlers.age(Data.str(u, "birthday")));
				o.addProperty("dis", String.valueOf(Math.round(InfoHandlers.metres(lat, lng, u.get("lat").getAsDouble(),
						u.get("lng").getAsDouble()))));
				found.add(o);
			}
		}
		found.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(Data.str(o, "dis"))));
		return AppServer.page(found, req);
	}

	/** Avatar / background upload: keeps the file's name as the user's picture URL (UserHead and TopicPicRes reply). */
	static JsonElement picture(Data d, Request req, String field) {
		JsonObject me = d.userBySession(req.str("sessionkey"));
		if (me == null) {
			return AppServer.error("请先登录");
		}
		if (req.fileBytes == null) {
			return AppServer.error("没有图片");
		}
		String url = "http://img.service.example/" + field + "/" + uid(me) + "_" + req.fileBytes.length + "_"
				+ req.fileName;
		synchronized (d) {
			me.addProperty(field, url);
		}
		JsonObject o = AppServer.ok();
		o.addProperty("icon", url);
		o.addProperty("url", url);
		return o;
	}

	static JsonObject count(String uid, String type, int n) {
		JsonObject o = new JsonObject();
		o.addProperty("mcuid", uid);
		o.addProperty("mctype", type);
		o.addProperty("mccount", String.valueOf(n));
		return o;
	}
}
