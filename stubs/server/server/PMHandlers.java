/*
 * Stand-in for the app's backend server (api.service.example), which cannot be had: private messages
 * (yorkbbs.users.pm.*, yorkbbs.user.pm.*), computed per logged-in user from the store's pms.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Key pms: {id, from, to (uids), message, time (seconds), isnew ("1" until the recipient reads it)}, oldest first.
 * A conversation is named, for each of its two users, by the other user's uid: that is its Pmid.
 */
public class PMHandlers {

	public static void register(AppServer s) {
		Data d = s.data;
		s.register("yorkbbs.users.pm.list", req -> {
			JsonObject me = d.userBySession(req.str("sessionkey"));
			if (me == null) {
				return AppServer.error("请先登录");
			}
			String uid = Data.str(me, "uid");
			Map<String, JsonObject> last = new LinkedHashMap<>();
			Map<String, Integer> unread = new LinkedHashMap<>();
			synchronized (d) {
				for (JsonElement e : d.array("pms")) {
					JsonObject m = e.getAsJsonObject();
					String other = partner(m, uid);
					if (other == null) continue;
					last.remove(other);
					last.put(other, m);
					if (isNewFor(m, uid)) unread.merge(other, 1, Integer::sum);
				}
			}
			List<JsonObject> rows = new ArrayList<>();
			for (Map.Entry<String, JsonObject> e : last.entrySet()) {
				JsonObject other = d.find("users", "uid", e.getKey());
				JsonObject m = e.getValue();
				JsonObject o = new JsonObject();
				o.addProperty("Pmid", e.getKey());
				o.addProperty("Msgfromid", e.getKey());
				o.addProperty("Msgfrom", other == null ? e.getKey() : Data.str(other, "username"));
				o.addProperty("Avafrom", other == null ? "" : Data.str(other, "icon"));
				o.addProperty("Msgtoid", uid);
				o.addProperty("Msgto", Data.str(me, "username"));
				o.addProperty("Message", Data.str(m, "message"));
				o.addProperty("Subject", "");
				o.addProperty("Postdatetime", time(m));
				String n = String.valueOf(unread.getOrDefault(e.getKey(), 0));
				o.addProperty("New", n);
				o.addProperty("pmunreadnum", n);
				rows.add(0, o);
			}
			return AppServer.page(rows, req);
		});
		// one conversation, newest first (count per page; page 0 = the first); reading it marks it read
		s.register("yorkbbs.users.pm.view", req -> {
			JsonObject me = d.userBySession(req.str("sessionkey"));
			if (me == null) {
				return AppServer.error("请先登录");
			}
			String uid = Data.str(me, "uid");
			String other = req.str("pmid", "");
			List<JsonObject> rows = new ArrayList<>();
			synchronized (d) {
				for (JsonElement e : d.array("pms")) {
					JsonObject m = e.getAsJsonObject();
					if (!other.equals(partner(m, uid))) continue;
					if (isNewFor(m, uid)) m.addProperty("isnew", "0");
					JsonObject from = d.find("users", "uid", Data.str(m, "from"));
					JsonObject to = d.find("users", "uid", Data.str(m, "to"));
					JsonObject o = new JsonObject();
					o.addProperty("Pmid", other);
					o.addProperty("Msgfromid", Data.str(m, "from"));
					o.addProperty("Msgfrom", from == null ? "" : Data.str(from, "username"));
					o.addProperty("Avafrom", from == null ? "" : Data.str(from, "icon"));
					o.addProperty("Msgtoid", Data.str(m, "to"));
					o.addProperty("Msgto", to == null ? "" : Data.str(to, "username"));
					o.addProperty("Message", Data.str(m, "message"));
					o.addProperty("Subject", "");
					o.addProperty("Postdatetime", time(m));
					o.addProperty("pdatetime", time(m));
					rows.add(0, o);
				}
			}
			return AppServer.page(rows, req);
		});
		// msgto: comma-separated uids or user names
		s.register("yorkbbs.users.pm.send", req -> {
			JsonObject me = d.userBySession(req.str("sessionkey"));
			String message = req.str("message", "");
			if (me == null) {
				return AppServer.error("请先登录");
			}
			if (message.trim().isEmpty()) {
				return AppServer.error("内容不能为空");
			}
			List<JsonObject> to = new ArrayList<>();
			for (String t : req.str("msgto", "").split("[,，]")) {
				t = t.trim();
				if (t.isEmpty()) continue;
				JsonObject u = d.find("users", "uid", t);
				if (u == null) u = d.find("users", "username", t);
				if (u == null) {
					return AppServer.error("用户不存在: " + t);
				}
				to.add(u);
			}
			if (to.isEmpty()) {
				return AppServer.error("请选择收信人");
			}
			synchronized (d) {
				JsonArray pms = d.array("pms");
				for (JsonObject u : to) {
					JsonObject m = new JsonObject();
					m.addProperty("id", String.valueOf(pms.size() + 1));
					m.addProperty("from", Data.str(me, "uid"));
					m.addProperty("to", Data.str(u, "uid"));
					m.addProperty("message", message);
					m.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
					m.addProperty("isnew", "1");
					pms.add(m);
				}
			}
			return AppServer.ok();
		});
		// plids: comma-separated conversation ids (the other users' uids) to mark read
		s.register("yorkbbs.user.pm.reset", req -> {
			JsonObject me = d.userBySession(req.str("sessionkey"));
			if (me == null) {
				return AppServer.error("请先登录");
			}
			String uid = Data.str(me, "uid");
			List<String> plids = java.util.Arrays.asList(req.str("plids", "").split(","));
			synchronized (d) {
				for (JsonElement e : d.array("pms")) {
					JsonObject m = e.getAsJsonObject();
					if (isNewFor(m, uid) && plids.contains(Data.str(m, "from"))) m.addProperty("isnew", "0");
				}
			}
			return AppServer.ok();
		});
		// recent contacts: the people the user exchanged messages with, latest first
		s.register("yorkbbs.user.pm.recent", req -> {
			JsonObject me = d.userBySession(req.str("sessionkey"));
			if (me == null) {
				return AppServer.error("请先登录");
			}
			String uid = Data.str(me, "uid");
			List<String> order = new ArrayList<>();
			synchronized (d) {
				for (JsonElement e : d.array("pms")) {
					String other = partner(e.getAsJsonObject(), uid);
					if (other == null) continue;
					order.remove(other);
					order.add(0, other);
				}
			}
			JsonArray list = new JsonArray();
			for (String other : order) {
				JsonObject u = d.find("users", "uid", other);
				JsonObject o = new JsonObject();
				o.addProperty("uid", other);
				o.addProperty("uname", u == null ? other : Data.str(u, "username"));
				list.add(o);
			}
			JsonObject data = new JsonObject();
			data.add("list", list);
			JsonObject reply = AppServer.ok();
			reply.add("data", data);
			return reply;
		});
	}

	/** The other user of a message the user sent or received, else null. */
	static String partner(JsonObject m, String uid) {
		if (uid.equals(Data.str(m, "to"))) {
			return Data.str(m, "from");
		}
		return uid.equals(Data.str(m, "from")) ? Data.str(m, "to") : null;
	}

	static boolean isNewFor(JsonObject m, String uid) {
		return uid.equals(Data.str(m, "to")) && "1".equals(Data.str(m, "isnew"));
	}

	/** Unread messages to the user (yorkbbs.user.msgcount type 3). */
	static int unread(Data d, String uid) {
		int n = 0;
		synchronized (d) {
			for (JsonElement e : d.array("pms")) {
				if (isNewFor(e.getAsJsonObject(), uid)) n++;
			}
		}
		return n;
	}

	static String time(JsonObject m) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(Data.str(m, "time")) * 1000));
	}
}
