/*
 * Stand-in for the app's backend server (the forsale hosts: HttpURL.SECOND_URL and the literal forsale URLs), which
 * cannot be had: the second-hand market (forsale.*), computed from the store's forsaleCategories / forsaleAreas /
 * forsaleItems / forsaleImages.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** forsale.category.children, forsale.area, forsale.item.list / .search / .view / .post, forsale.item_img.post. */
public class ForsaleHandlers {
	/** Where uploaded photos and item pages are said to live (the app only shows these URLs). */
	static final String BASE = "http://mobile.example/forsale/";

	public static void register(AppServer s) {
		Data d = s.data;
		s.register("forsale.category.children", req -> AppServer.list(d.array("forsaleCategories")));
		s.register("forsale.area", req -> AppServer.list(d.array("forsaleAreas")));
		s.register("forsale.item.list", req -> itemList(d, req));
		s.register("forsale.item.search", req -> search(d, req));
		s.register("forsale.item.view", req -> view(d, req));
		s.register("forsale.item.post", req -> post(d, req));
		s.register("forsale.item_img.post", req -> uploadImage(d, req));
	}

	/**
	 * Items of a kind (cid), filtered by areaid ("0" = all), type (0 all, 1 sell, 2 buy, 3 gift, 4 swap = item type + 1)
	 * and keywords; ordered by order (0 newest posted, 1 newest, 2 price high, 3 price low, 4 most viewed); paged by page/count.
	 */
	static JsonObject itemList(Data d, Request req) {
		String cid = req.str("cid", "");
		String areaid = req.str("areaid", "0");
		int type = req.integer("type", 0);
		String keywords = req.str("keywords", "");
		List<JsonObject> found = new ArrayList<>();
		synchronized (d) {
			for (JsonElement e : d.array("forsaleItems")) {
				JsonObject it = e.getAsJsonObject();
				if (!cid.isEmpty() && !cid.equals(Data.str(it, "cid"))) continue;
				if (!"0".equals(areaid) && !areaid.equals(Data.str(it, "areaid"))) continue;
				if (type > 0 && it.get("type").getAsInt() != type - 1) continue;
				if (!keywords.isEmpty() && !matches(it, keywords)) continue;
				found.add(it);
			}
		}
		switch (req.str("order", "0")) {
		case "1":
			found.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(Data.str(o, "addTime"))).reversed());
			break;
		case "2":
			found.sort(Comparator.comparingDouble((JsonObject o) -> Double.parseDouble(Data.str(o, "price"))).reversed());
			break;
		case "3":
			found.sort(Comparator.comparingDouble(o -> Double.parseDouble(Data.str(o, "price"))));
			break;
		case "4":
			found.sort(Comparator.comparingInt((JsonObject o) -> o.get("views").getAsInt()).reversed());
			break;
		default:
			found.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(Data.str(o, "itemId"))).reversed());
			break;
		}
		found.replaceAll(ForsaleHandlers::listRow);
		return AppServer.page(found, req);
	}

	/** Items whose title, description or tag hold the keywords: {itemid, cid, title, pic, price}. */
	static JsonObject search(Data d, Request req) {
		String keywords = req.str("keywords", "");
		JsonArray out = new JsonArray();
		synchronized (d) {
			for (JsonElement e : d.array("forsaleItems")) {
				JsonObject it = e.getAsJsonObject();
				if (keywords.isEmpty() || !matches(it, keywords)) continue;
				JsonObject row = new JsonObject();
				row.addProperty("itemid", Data.str(it, "itemId"));
				for (String k : new String[] { "cid", "title", "pic", "price" }) {
					row.addProperty(k, Data.str(it, k));
				}
				out.add(row);
			}
		}
		JsonObject o = AppServer.ok();
		o.add("list", out);
		return o;
	}

	/** One item (list: a SecondDetail object) and up to 5 other items of its kind (listcomment); counts the view. */
	static JsonObject view(Data d, Request req) {
		synchronized (d) {
			JsonObject it = d.find("forsaleItems", "itemId", req.str("itemid"));
			if (it == null) {
				return AppServer.error("该物品不存在");
			}
			it.addProperty("views", it.get("views").getAsInt() + 1);
			JsonObject detail = new JsonObject();
			for (String k : new String[] { "title", "pic", "desc", "username", "userid", "phone", "price", "address", "tag" }) {
				detail.addProperty(k, Data.str(it, k));
			}
			detail.add("piclist", it.get("piclist").deepCopy());
			detail.addProperty("detail", Data.str(it, "desc"));
			detail.addProperty("addtime", Data.str(it, "addTime"));
			detail.addProperty("url", BASE + "item/" + Data.str(it, "itemId"));
			JsonArray related = new JsonArray();
			for (JsonElement e : d.array("forsaleItems")) {
				JsonObject other = e.getAsJsonObject();
				if (other != it && Data.str(other, "cid").equals(Data.str(it, "cid")) && related.size() < 5) {
					related.add(listRow(other));
				}
			}
			JsonObject o = AppServer.ok();
			o.add("list", detail);
			o.add("listcomment", related);
			return o;
		}
	}

	/** A logged-in user's new item; piclist = the uploaded photos' URLs joined by "|". */
	static JsonObject post(Data d, Request req) {
		synchronized (d) {
			JsonObject user = d.userBySession(req.str("sessionkey"));
			if (user == null) {
				return AppServer.error("请先登录");
			}
			String cid = req.str("cid", "");
			if (d.find("forsaleCategories", "cid", cid) == null) {
				return AppServer.error("分类不存在");
			}
			if (req.str("title", "").trim().isEmpty()) {
				return AppServer.error("请输入标题");
			}
			if (req.dbl("price") == null) {
				return AppServer.error("价格格式错误");
			}
			int id = d.root.get("forsaleNextId").getAsInt();
			d.root.addProperty("forsaleNextId", id + 1);
			JsonArray pics = new JsonArray();
			for (String p : req.str("piclist", "").split("\\|")) {
				if (!p.isEmpty()) {
					pics.add(p);
				}
			}
			JsonObject it = new JsonObject();
			it.addProperty("itemId", String.valueOf(id));
			it.addProperty("cid", cid);
			it.addProperty("areaid", "0");
			it.addProperty("title", req.str("title"));
			it.addProperty("desc", req.str("description", ""));
			it.addProperty("pic", pics.size() > 0 ? pics.get(0).getAsString() : "");
			it.add("piclist", pics);
			it.addProperty("tag", "");
			it.addProperty("type", Math.max(0, Math.min(3, req.integer("type", 0))));
			it.addProperty("price", req.str("price").trim());
			it.addProperty("addTime", String.valueOf(System.currentTimeMillis() / 1000));
			it.addProperty("address", req.str("address", ""));
			it.addProperty("phone", req.str("phone", ""));
			it.addProperty("userid", Data.str(user, "uid"));
			it.addProperty("username", Data.str(user, "username"));
			it.addProperty("views", 0);
			d.array("forsaleItems").add(it);
			JsonObject o = AppServer.ok();
			o.addProperty("itemid", String.valueOf(id));
			return o;
		}
	}

	/** A logged-in user's photo (file part "image"): kept, its URL returned as img / url (TopicPicRes). */
	static JsonObject uploadImage(Data d, Request req) {
		synchronized (d) {
			JsonObject user = d.userBySession(req.str("sessionkey"));
			if (user == null) {
				return AppServer.error("请先登录");
			}
			if (req.fileBytes == null || req.fileBytes.length == 0) {
				return AppServer.error("请选择图片");
			}
			JsonArray images = d.array("forsaleImages");
			String aid = String.valueOf(images.size() + 1);
			String url = BASE + "upload/" + aid + ".jpg";
			JsonObject img = new JsonObject();
			img.addProperty("aid", aid);
			img.addProperty("url", url);
			img.addProperty("uid", Data.str(user, "uid"));
			img.addProperty("cid", req.str("cid", ""));
			img.addProperty("name", req.fileName);
			img.addProperty("size", req.fileBytes.length);
			images.add(img);
			JsonObject o = AppServer.ok();
			o.addProperty("img", url);
			o.addProperty("url", url);
			o.addProperty("aid", aid);
			return o;
		}
	}

	static boolean matches(JsonObject it, String keywords) {
		return Data.str(it, "title").contains(keywords) || Data.str(it, "desc").contains(keywords)
				|| Data.str(it, "tag").contains(keywords);
	}

	/** An item as the lists show it (SecondList). */
	static JsonObject listRow(JsonObject it) {
		JsonObject row = new JsonObject();
		for (String k : new String[] { "itemId", "title", "pic", "tag", "price", "addTime" }) {
			row.addProperty(k, Data.str(it, k));
		}
		row.add("type", it.get("type"));
		return row;
	}
}
