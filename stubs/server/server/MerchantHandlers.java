/*
 * Stand-in for the app's backend server (api.service.example), which cannot be had: a merchant listing's detail,
 * photos, reviews, favourites and reports (info.item.view / eatimagelist / fav / report / finderror,
 * info.comment.list, info.usercenter.itemfavlist), computed from the store's items / itemimages / comments /
 * favorites / reports.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Store keys: itemimages [{itemid, type (5 dish, 6 environment, 7 price), path}], comments [{itemid, uid, username,
 * score, message, piclist ("/a.jpg|/b.jpg", relative to IMG_BASE), addtime}], favorites [{favoriteid, uid, itemid, cid,
 * title, addtime}], reports [{uid, itemid, method, type, reason, addtime}].
 */
public class MerchantHandlers {
	/** Where the listing images live (imgbaseurl of info.item.view). */
	static final String IMG_BASE = "http://img.service.example";

	public static void register(AppServer s) {
		Data d = s.data;
		s.register("info.item.view", req -> {
			UserCenterHandlers.recordHistory(d, req);
			return view(d, req);
		});
		s.register("info.item.eatimagelist", req -> {
			String type = req.str("type", "0");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject im : all(d, "itemimages", req.str("itemid", ""))) {
				if ("0".equals(type) || type.equals(Data.str(im, "type"))) {
					JsonObject pic = new JsonObject();
					pic.addProperty("imageurl", IMG_BASE + Data.str(im, "path"));
					found.add(pic);
				}
			}
			return AppServer.page(found, req);
		});
		s.register("info.comment.list", req -> {
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject c : newestFirst(all(d, "comments", req.str("itemid", "")))) {
				found.add(msgItem(d, c));
			}
			return AppServer.page(found, req);
		});
		s.register("info.item.fav", req -> {
			JsonObject user = d.userBySession(req.str("sessionkey"));
			JsonObject item = d.find("items", "itemid", req.str("itemid"));
			if (user == null) {
				return AppServer.error("请先登录");
			}
			if (item == null) {
				return AppServer.error("信息不存在");
			}
			synchronized (d) {
				if (favorite(d, Data.str(user, "uid"), Data.str(item, "itemid")) == null) {
					JsonArray favs = d.array("favorites");
					int id = 1;
					for (JsonElement f : favs) {
						id = Math.max(id, f.getAsJsonObject().get("favoriteid").getAsInt() + 1);
					}
					JsonObject f = new JsonObject();
					f.addProperty("favoriteid", String.valueOf(id));
					f.addProperty("uid", Data.str(user, "uid"));
					f.addProperty("itemid", Data.str(item, "itemid"));
					f.addProperty("cid", Data.str(item, "cid"));
					f.addProperty("title", Data.str(item, "title"));
					f.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
					favs.add(f);
				}
			}
			JsonObject o = AppServer.ok();
			o.addProperty("msg", "收藏成功");
			return o;
		});
		s.register("info.item.report", req -> report(d, req, "info.item.report"));
		s.register("info.item.finderror", req -> report(d, req, "info.item.finderror"));
		// the user's favourite listings as CategoryFavor, newest first
		s.register("info.usercenter.itemfavlist", req -> {
			JsonObject user = d.userBySession(req.str("sessionkey"));
			List<JsonObject> found = new ArrayList<>();
			if (user != null) {
				synchronized (d) {
					for (JsonElement e : d.array("favorites")) {
						JsonObject f = e.getAsJsonObject();
						if (!Data.str(user, "uid").equals(Data.str(f, "uid"))) continue;
						JsonObject item = d.find("items", "itemid", Data.str(f, "itemid"));
						JsonObject c = f.deepCopy();
						c.addProperty("id", Data.str(f, "favoriteid"));
						c.addProperty("tel", item == null ? "" : Data.str(item, "tel"));
						c.addProperty("categoryname", item == null ? "" : Data.str(item, "categoryname"));
						found.add(c);
					}
				}
			}
			return AppServer.page(newestFirst(found), req);
		});
	}

	/** The listing with isfav / piccount for the asker, its 3 newest reviews and the image base. */
	static JsonObject view(Data d, Request req) {
		JsonObject user = d.userBySession(req.str("sessionkey"));
		JsonObject o = AppServer.ok();
		synchronized (d) {
			JsonObject item = d.find("items", "itemid", req.str("itemid"));
			if (item == null) {
				return AppServer.error("信息不存在");
			}
			JsonObject info = item.deepCopy();
			ClassifiedHandlers.addExt(info);
			info.addProperty("isfav", user != null && favorite(d, Data.str(user, "uid"), Data.str(item, "itemid")) != null ? "1" : "0");
			info.addProperty("piccount", String.valueOf(all(d, "itemimages", Data.str(item, "itemid")).size()));
			JsonArray latest = new JsonArray();
			for (JsonObject c : newestFirst(all(d, "comments", Data.str(item, "itemid")))) {
				if (latest.size() < 3) {
					latest.add(msgItem(d, c));
				}
			}
			o.addProperty("imgbaseurl", IMG_BASE);
			o.add("info", info);
			o.add("commentlist", latest);
		}
		return o;
	}

	/** Records a report of a listing by the logged-in user (quick report or error report). */
	static JsonObject report(Data d, Request req, String method) {
		JsonObject user = d.userBySession(req.str("sessionkey"));
		if (user == null) {
			return AppServer.error("请先登录");
		}
		if (d.find("items", "itemid", req.str("itemid")) == null) {
			return AppServer.error("信息不存在");
		}
		JsonObject r = new JsonObject();
		r.addProperty("uid", Data.str(user, "uid"));
		r.addProperty("itemid", req.str("itemid"));
		r.addProperty("method", method);
		r.addProperty("type", req.str("type", ""));
		r.addProperty("reason", req.str("reason", ""));
		r.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
		synchronized (d) {
			d.array("reports").add(r);
		}
		JsonObject o = AppServer.ok();
		o.addProperty("msg", "感谢您的反馈，我们会尽快核实");
		return o;
	}

	static JsonObject favorite(Data d, String uid, String itemid) {
		synchronized (d) {
			for (JsonElement e : d.array("favorites")) {
				JsonObject f = e.getAsJsonObject();
				if (uid.equals(Data.str(f, "uid")) && itemid.equals(Data.str(f, "itemid"))) {
					return f;
				}
			}
		}
		return null;
	}

	/** The objects of a top-level array that belong to a listing. */
	static List<JsonObject> all(Data d, String key, String itemid) {
		List<JsonObject> found = new ArrayList<>();
		synchronized (d) {
			for (JsonElement e : d.array(key)) {
				if (itemid.equals(Data.str(e.getAsJsonObject(), "itemid"))) {
					found.add(e.getAsJsonObject());
				}
			}
		}
		return found;
	}

	static List<JsonObject> newestFirst(List<JsonObject> list) {
		list.sort((a, b) -> Long.compare(Long.parseLong(Data.str(b, "addtime")), Long.parseLong(Data.str(a, "addtime"))));
		return list;
	}

	/** A stored review as the app's YPMSGItem. */
	static JsonObject msgItem(Data d, JsonObject c) {
		JsonObject user = d.find("users", "uid", Data.str(c, "uid"));
		JsonObject m = new JsonObject();
		m.addProperty("uname", Data.str(c, "username"));
		m.addProperty("avatar", user == null ? "" : Data.str(user, "icon"));
		m.addProperty("score", Data.str(c, "score"));
		m.addProperty("message", Data.str(c, "message"));
		m.addProperty("imglist", Data.str(c, "piclist"));
		m.addProperty("addtime", Data.str(c, "addtime"));
		return m;
	}
}
