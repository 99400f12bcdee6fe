/*
 * Stand-in for the app's backend server (api.service.example), which cannot be had: posting listings, reviews and
 * photos (info.item.post, info.comment.post, info.img.upload), the poster's saved contact (info.user.contacts) and the
 * discount / travel kinds (info.discounttype, info.traveltype).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes go to the shared store: listings to "items" (listed by InfoHandlers' info.item.list), reviews to "comments"
 * {itemid, uid, username, score, message, piclist, addtime}, tagged listing photos to "itemimages" (MerchantHandlers'
 * info.item.eatimagelist lists them) {itemid, type (5 dish / 6 environment / 7 price, 0 untagged), path (relative to the
 * image host), imageurl, name, uid}. Saved contacts
 * are "usercontacts" {uid: {contacts, tel, address}}; kinds are "discountkinds" (keys 1.., the form sends index + 1)
 * and "travelkinds" (keys 0.., the form sends the index). Uploaded files are kept in memory by their image path.
 */
public class PostHandlers {
	/** Host the uploaded images are named under; img (the path) is relative to it. */
	static final String IMG_HOST = "http://img.service.example";

	private static final Map<Data, Map<String, byte[]>> FILES = Collections.synchronizedMap(new WeakHashMap<>());

	/** A server's uploaded file bytes by image path (img of info.img.upload). */
	public static Map<String, byte[]> files(Data d) {
		return FILES.computeIfAbsent(d, k -> new ConcurrentHashMap<>());
	}

	public static void register(AppServer s) {
		Data d = s.data;
		s.register("info.discounttype", req -> AppServer.list(d.array("discountkinds")));
		s.register("info.traveltype", req -> AppServer.list(d.array("travelkinds")));
		s.register("info.user.contacts", req -> {
			JsonObject user = d.userBySession(req.str("sessionkey"));
			if (user == null) {
				return AppServer.error("请先登录");
			}
			JsonObject reply = AppServer.ok();
			reply.add("data", contact(d, user));
			return reply;
		});
		s.register("info.img.upload", req -> upload(d, req));
		s.register("info.item.post", req -> post(d, req));
		s.register("info.comment.post", req -> comment(d, req));
	}

	/** The user's saved contact: the one last posted with, else the account's name. */
	static synchronized JsonObject contact(Data d, JsonObject user) {
		JsonElement saved = d.object("usercontacts").get(Data.str(user, "uid"));
		if (saved != null) {
			return saved.getAsJsonObject().deepCopy();
		}
		JsonObject c = new JsonObject();
		c.addProperty("contacts", Data.str(user, "nickname"));
		c.addProperty("tel", "");
		c.addProperty("address", "");
		return c;
	}

	static JsonObject upload(Data d, Request req) {
		JsonObject user = d.userBySession(req.str("sessionkey"));
		if (user == null) {
			return AppServer.error("请先登录");
		}
		if (req.fileBytes == null || req.fileBytes.length == 0) {
			return AppServer.error("没有图片");
		}
		String itemid = req.str("itemid", "");
		String dir = itemid.isEmpty() ? req.str("cid", "0") : itemid;
		String img;
		synchronized (d) {
			img = "/upload/" + dir + "/" + Long.toHexString(System.nanoTime()) + "-" + req.fileName;
			files(d).put(img, req.fileBytes);
			if (!itemid.isEmpty()) {
				JsonObject photo = new JsonObject();
				photo.addProperty("itemid", itemid);
				photo.addProperty("type", req.str("model", "0"));
				photo.addProperty("imageurl", IMG_HOST + img);
				photo.addProperty("path", img);
				photo.addProperty("name", req.str("tittle", ""));
				photo.addProperty("uid", Data.str(user, "uid"));
				d.array("itemimages").add(photo);
			}
		}
		JsonObject reply = AppServer.ok();
		reply.addProperty("img", img);
		reply.addProperty("url", IMG_HOST + img);
		reply.addProperty("aid", String.valueOf(files(d).size()));
		return reply;
	}

	/** A new listing: every field the form sent, under its cid and poster, with what the list screens read. */
	static JsonObject post(Data d, Request req) {
		JsonObject user = d.userBySession(req.str("sessionkey"));
		if (user == null) {
			return AppServer.error("请先登录");
		}
		synchronized (d) {
			JsonObject item = req.params.deepCopy();
			for (String k : new String[] { "appkey", "method", "sig", "sessionkey" }) {
				item.remove(k);
			}
			long max = 0;
			for (JsonElement e : d.array("items")) {
				try {
					max = Math.max(max, Long.parseLong(Data.str(e.getAsJsonObject(), "itemid")));
				} catch (NumberFormatException ignored) {
					// not a numeric id
				}
			}
			String now = String.valueOf(System.currentTimeMillis() / 1000);
			item.addProperty("itemid", String.valueOf(max + 1));
			item.addProperty("posterid", Data.str(user, "uid"));
			item.addProperty("uid", Data.str(user, "uid"));
			item.addProperty("poster", Data.str(user, "username"));
			item.addProperty("apptitle", req.str("title"));
			item.addProperty("categoryname", categoryName(d, req.str("cid")));
			item.addProperty("addtime", now);
			item.addProperty("updatetime", now);
			// what the list screens parse, for a listing nobody has viewed or rated yet; dates default to the posting day
			// (the end to the one date a form sends); the detail screens show the text as subdetails
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			for (String[] def : new String[][] { { "lat", "0" }, { "lng", "0" }, { "views", "0" }, { "indexvalue", "0" },
					{ "comments", "0" }, { "dis", "0" }, { "isfav", "0" }, { "piclist", "" }, { "logo", "" }, { "tags", "" },
					{ "starttime", today }, { "endtime", req.str("starttime", today) }, { "subdetails", req.str("content", "") } }) {
				if (req.str(def[0], "").isEmpty()) {
					item.addProperty(def[0], def[1]);
				}
			}
			if (req.str("start") != null) { // a ride: its route ends at its 途经地 and its fee is bidprice, as the seed rides hold them
				item.addProperty("end", req.str("tags", ""));
				item.addProperty("bidprice", req.str("price", ""));
			}
			d.array("items").add(item);
			JsonObject saved = contact(d, user);
			for (String k : new String[] { "contacts", "tel", "address" }) {
				if (!req.str(k, "").isEmpty()) {
					saved.addProperty(k, req.str(k));
				}
			}
			d.object("usercontacts").add(Data.str(user, "uid"), saved);
			JsonObject reply = AppServer.ok();
			reply.addProperty("itemid", Data.str(item, "itemid"));
			return reply;
		}
	}

	/** A review of a listing: score, text and the uploaded image paths. */
	static JsonObject comment(Data d, Request req) {
		JsonObject user = d.userBySession(req.str("sessionkey"));
		if (user == null) {
			return AppServer.error("请先登录");
		}
		JsonObject item = d.find("items", "itemid", req.str("itemid"));
		if (item == null) {
			return AppServer.error("信息不存在");
		}
		synchronized (d) {
			JsonObject c = new JsonObject();
			c.addProperty("itemid", req.str("itemid"));
			c.addProperty("uid", Data.str(user, "uid"));
			c.addProperty("username", Data.str(user, "username"));
			c.addProperty("score", req.str("score", "0"));
			c.addProperty("message", req.str("message"));
			c.addProperty("piclist", req.str("piclist", ""));
			c.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
			d.array("comments").add(c);
			int n;
			try {
				n = Integer.parseInt(Data.str(item, "comments"));
			} catch (NumberFormatException e) {
				n = 0;
			}
			item.addProperty("comments", String.valueOf(n + 1));
		}
		return AppServer.ok();
	}

	static String categoryName(Data d, String cid) {
		for (Map.Entry<String, JsonElement> e : d.object("children").entrySet()) {
			for (JsonElement c : e.getValue().getAsJsonArray()) {
				if (cid.equals(Data.str(c.getAsJsonObject(), "cid"))) {
					return Data.str(c.getAsJsonObject(), "name");
				}
			}
		}
		return "";
	}
}
