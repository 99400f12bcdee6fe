/*
 * Stand-in for the app's backend server (api.service.example), which cannot be had:
 * the classified listings area (search, listing detail, flyers, "to review" list).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * info.search.quick, info.item.search, info.item.viewflayers, info.user.recomcoment, the ext of info.item.view. The seed listings ("classifieds") join the shared "items" (listed by
 * InfoHandlers' info.item.list, which asks {@link #kindMatches} for the kind filters) and their comments "comments".
 */
public class ClassifiedHandlers {
	static final String IMG_BASE = "http://img.service.example";

	public static void register(AppServer s) {
		Data d = s.data;
		synchronized (d) {
			d.array("items").addAll(d.array("classifieds"));
			d.array("comments").addAll(d.array("classifiedcomments"));
			d.root.remove("classifieds");
			d.root.remove("classifiedcomments");
		}
		s.register("info.search.quick", req -> {
			JsonObject o = AppServer.ok();
			o.add("list", quick(d, req.str("skey", "")));
			return o;
		});
		s.register("info.item.search", req -> search(d, req));
		s.register("info.item.viewflayers", req -> {
			JsonObject it = d.find("items", "itemid", req.str("itemid", ""));
			if (it == null) {
				return AppServer.error("信息不存在");
			}
			JsonArray pics = new JsonArray();
			for (String p : Data.str(it, "piclist").split("\\|")) {
				if (!p.isEmpty()) pics.add("/" + p); // the app appends these to imgbaseurl as they are
			}
			JsonObject info = new JsonObject();
			info.addProperty("itemid", Data.str(it, "itemid"));
			info.addProperty("title", Data.str(it, "title"));
			info.add("piclist", pics);
			JsonObject o = AppServer.ok();
			o.addProperty("imgbaseurl", IMG_BASE);
			o.add("info", info);
			return o;
		});
		s.register("info.user.recomcoment", req -> recommend(d, req));
	}

	/** The kind filters of the type lists (values as the list screens send them; 0 / -1 = all). */
	static boolean kindMatches(JsonObject it, Request req) {
		String types = req.str("types", "0"), gender = req.str("gender", "0"), ridestatus = req.str("ridestatus", "0");
		int datingtype = req.integer("datingtype", 0), discounttype = req.integer("discounttype", 0);
		int traveltype = req.integer("traveltype", -1), ridetypes = req.integer("ridetypes", -1);
		if (!"0".equals(types) && !("1".equals(types) ? "supply" : "need").equals(Data.str(it, "types"))) return false;
		if (!"0".equals(gender) && !("1".equals(gender) ? "boy" : "girl").equals(Data.str(it, "types"))) return false;
		if (!"0".equals(ridestatus) && !("1".equals(ridestatus) ? "1" : "0").equals(Data.str(it, "ridestatus"))) return false;
		if (datingtype > 0 && !String.valueOf(datingtype - 1).equals(Data.str(it, "datingtype"))) return false;
		if (discounttype > 0 && !String.valueOf(discounttype).equals(Data.str(it, "discounttype"))) return false;
		if (traveltype >= 0 && !String.valueOf(traveltype).equals(Data.str(it, "traveltype"))) return false;
		return ridetypes <= 0 || String.valueOf(ridetypes).equals(Data.str(it, "ridetypes"));
	}

	/**
	 * The start-time filter of the discount, travel and ride lists (starttime 1 today, 2 tomorrow, 7 / 30 the coming week
	 * / month, 0 all): a listing is kept while it runs in that time, from its starttime to its endtime (or that day).
	 */
	static boolean runsWithin(JsonObject it, Request req) {
		int days = req.integer("starttime", 0);
		LocalDate today = LocalDate.now(), from = days == 2 ? today.plusDays(1) : today;
		LocalDate start = day(it, "starttime"), end = Data.str(it, "endtime").isEmpty() ? start : day(it, "endtime");
		return days <= 0 || !start.isAfter(days <= 2 ? from : today.plusDays(days - 1)) && !end.isBefore(from);
	}

	/** A listing's date field as the forms send it (y-M-d); MAX when it has none. */
	static LocalDate day(JsonObject it, String key) {
		try {
			return LocalDate.parse(Data.str(it, key), DateTimeFormatter.ofPattern("u-M-d"));
		} catch (DateTimeParseException e) {
			return LocalDate.MAX;
		}
	}

	private static boolean hit(JsonObject it, String skey) {
		return Data.str(it, "title").contains(skey) || Data.str(it, "tags").contains(skey)
				|| Data.str(it, "categoryname").contains(skey);
	}

	/** Listings matching a keyword, grouped by their category (in store order). */
	private static Map<String, List<JsonObject>> byCategory(Data d, String skey) {
		Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
		synchronized (d) {
			for (JsonElement e : d.array("items")) {
				JsonObject it = e.getAsJsonObject();
				if (!skey.isEmpty() && hit(it, skey)) {
					groups.computeIfAbsent(Data.str(it, "cid"), k -> new ArrayList<>()).add(it);
				}
			}
		}
		return groups;
	}

	private static JsonObject searchItem(String cid, String categoryname, String itemid, String sukey, int count) {
		JsonObject o = new JsonObject();
		o.addProperty("cid", cid);
		o.addProperty("categoryname", categoryname);
		o.addProperty("itemid", itemid);
		o.addProperty("sukey", sukey);
		o.addProperty("count", count);
		o.addProperty("itemcount", count);
		return o;
	}

	/** Type-ahead: a category with several hits (count = hits) or the one listing of a category (count 0). */
	private static JsonArray quick(Data d, String skey) {
		JsonArray out = new JsonArray();
		for (List<JsonObject> g : byCategory(d, skey).values()) {
			JsonObject first = g.get(0);
			out.add(g.size() > 1
					? searchItem(Data.str(first, "cid"), Data.str(first, "categoryname"), "", skey, g.size())
					: searchItem(Data.str(first, "cid"), Data.str(first, "categoryname"), Data.str(first, "itemid"),
							Data.str(first, "title"), 0));
		}
		return out;
	}

	/** skey "nearshop": food / leisure merchants by distance (itemlist); else categories (list) and listings (itemlist). */
	private static JsonObject search(Data d, Request req) {
		String skey = req.str("skey", "");
		JsonObject o = AppServer.ok();
		JsonArray items = new JsonArray();
		if ("nearshop".equals(skey)) {
			for (JsonObject it : nearby(d, req, merchants(d))) {
				items.add(it);
			}
			o.add("itemlist", items);
			return o;
		}
		JsonArray cats = new JsonArray();
		for (List<JsonObject> g : byCategory(d, skey).values()) {
			JsonObject first = g.get(0);
			cats.add(searchItem(Data.str(first, "cid"), Data.str(first, "categoryname"), "", skey, g.size()));
			for (JsonObject it : g) {
				items.add(it.deepCopy());
			}
		}
		o.add("list", cats);
		o.add("itemlist", items);
		return o;
	}

	/** Listings of the food (8) and leisure (9) categories. */
	private static List<JsonObject> merchants(Data d) {
		List<String> cids = new ArrayList<>();
		for (String parent : new String[] { "8", "9" }) {
			JsonElement children = d.object("children").get(parent);
			if (children != null) {
				for (JsonElement c : children.getAsJsonArray()) {
					cids.add(Data.str(c.getAsJsonObject(), "cid"));
				}
			}
		}
		List<JsonObject> out = new ArrayList<>();
		synchronized (d) {
			for (JsonElement e : d.array("items")) {
				if (cids.contains(Data.str(e.getAsJsonObject(), "cid"))) {
					out.add(e.getAsJsonObject().deepCopy());
				}
			}
		}
		return out;
	}

	/** Copies with dis (metres from lat/lng) set, nearest first, paged by page/count. */
	private static List<JsonObject> nearby(Data d, Request req, List<JsonObject> found) {
		Double lat = req.dbl("lat"), lng = req.dbl("lng");
		if (lat != null && lng != null) {
			for (JsonObject it : found) {
				it.addProperty("dis", String.valueOf(Math.round(InfoHandlers.metres(lat, lng,
						Double.parseDouble(Data.str(it, "lat")), Double.parseDouble(Data.str(it, "lng"))))));
			}
			found.sort(Comparator.comparingDouble(o -> Double.parseDouble(Data.str(o, "dis"))));
		}
		int count = Math.max(1, req.integer("count", 20)), page = Math.max(1, req.integer("page", 1));
		return found.subList(Math.min(found.size(), (page - 1) * count), Math.min(found.size(), page * count));
	}

	/**
	 * The detail screens of the classified kinds read their kind fields from info.ext; a listing keeps them flat (as
	 * info.item.post stores what the forms send), so ext is built from them (for any info.item.view reply).
	 */
	static void addExt(JsonObject info) {
		JsonObject ext = new JsonObject();
		for (String k : new String[] { "types", "price", "starttime", "flystart", "flyend", "start", "end", "height",
				"weight", "declaration" }) {
			ext.addProperty(k, Data.str(info, k));
		}
		info.add("ext", ext);
	}

	/** Whether the user has opened the listing (the history info.item.view records while logged in). */
	private static boolean viewed(Data d, JsonObject user, String itemid) {
		for (JsonElement e : d.array("history")) {
			JsonObject v = e.getAsJsonObject();
			if (Data.str(v, "uid").equals(Data.str(user, "uid")) && Data.str(v, "itemid").equals(itemid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * "To review" (login needed): list = merchants the user has viewed but not reviewed yet, nearshop = the nearest
	 * five, relist = the five most viewed (clicks); skey narrows all three by keyword.
	 */
	private static JsonObject recommend(Data d, Request req) {
		JsonObject user = d.userBySession(req.str("sessionkey"));
		if (user == null) {
			return AppServer.error("请先登录");
		}
		String skey = req.str("skey", "");
		List<JsonObject> all = merchants(d);
		all.removeIf(it -> !skey.isEmpty() && !hit(it, skey));
		Comparator<JsonObject> byViews = Comparator.comparingInt((JsonObject it) -> Integer.parseInt(Data.str(it, "views")))
				.reversed();
		all.sort(byViews);
		JsonArray list = new JsonArray(), near = new JsonArray(), hot = new JsonArray();
		synchronized (d) {
			for (JsonObject it : all) {
				boolean reviewed = false;
				for (JsonElement e : d.array("comments")) {
					JsonObject c = e.getAsJsonObject();
					reviewed |= Data.str(c, "itemid").equals(Data.str(it, "itemid"))
							&& Data.str(c, "uid").equals(Data.str(user, "uid"));
				}
				if (!reviewed && viewed(d, user, Data.str(it, "itemid"))) list.add(it);
			}
		}
		for (int i = 0; i < Math.min(5, all.size()); i++) {
			hot.add(all.get(i));
		}
		for (JsonObject it : nearby(d, req, new ArrayList<>(all)).subList(0, Math.min(5, all.size()))) {
			near.add(it);
		}
		JsonObject o = AppServer.ok();
		o.add("list", list);
		o.add("nearshop", near);
		o.add("relist", hot);
		return o;
	}
}
