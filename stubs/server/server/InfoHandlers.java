/*
 * Stand-in for the app's backend server (api.service.example), which cannot be had:
 * the info.* area (categories, areas, listings) — for now only the methods on the app's start path.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** info.category.parent / .children, info.item.list, info.area.ontario, info.busarea.list. */
public class InfoHandlers {

	public static void register(AppServer s) {
		Data d = s.data;
		s.register("info.category.parent", req -> AppServer.list(d.array("parents")));
		s.register("info.category.children", req -> {
			JsonElement children = d.object("children").get(req.str("cid", ""));
			return AppServer.list(children == null ? new JsonArray() : children.getAsJsonArray());
		});
		s.register("info.area.ontario", req -> AppServer.list(d.array("areas")));
		s.register("info.busarea.list", req -> AppServer.list(d.array("busareas")));
		s.register("info.item.list", req -> itemList(d, req));
	}

	/**
	 * Listings of a cid (a parent cid also covers its children's listings), filtered by skey, areaid, busid, starttime and
	 * dis / neardis (metres, if lat/lng are given), ordered by order (1 distance, 2 clicks, 3 / 5 start time, 4 rating),
	 * paged by page/count (1-based).
	 */
	static JsonObject itemList(Data d, Request req) {
		String cid = req.str("cid", "");
		Set<String> cids = new HashSet<>();
		cids.add(cid);
		JsonElement children = d.object("children").get(cid);
		if (children != null) {
			for (JsonElement c : children.getAsJsonArray()) {
				cids.add(Data.str(c.getAsJsonObject(), "cid"));
			}
		}
		String skey = req.str("skey", "");
		String areaid = req.str("areaid", "");
		String busid = req.str("busid", "");
		Double lat = req.dbl("lat"), lng = req.dbl("lng");
		boolean here = lat != null && lng != null && !(lat == 0 && lng == 0);
		int dis = req.integer("dis", 0), neardis = req.integer("neardis", 0);

		List<JsonObject> found = new ArrayList<>();
		synchronized (d) {
			for (JsonElement e : d.array("items")) {
				JsonObject it = e.getAsJsonObject();
				if (!cid.isEmpty() && !cids.contains(Data.str(it, "cid"))) continue;
				if (!skey.isEmpty() && !(Data.str(it, "title").contains(skey) || Data.str(it, "tags").contains(skey)
						|| Data.str(it, "categoryname").contains(skey))) continue;
				if (!areaid.isEmpty() && !"0".equals(areaid) && !"-1".equals(areaid)
						&& !areaid.equals(Data.str(it, "areaid"))) continue;
				if (!busid.isEmpty() && !"0".equals(busid) && !busid.equals(Data.str(it, "busid"))) continue;
				if (!ClassifiedHandlers.kindMatches(it, req) || !ClassifiedHandlers.runsWithin(it, req)) continue;
				JsonObject copy = it.deepCopy();
				if (here) {
					long m = Math.round(metres(lat, lng, Double.parseDouble(Data.str(it, "lat")),
							Double.parseDouble(Data.str(it, "lng"))));
					if (dis > 0 && m > dis || neardis > 0 && m > neardis) continue;
					copy.addProperty("dis", String.valueOf(m));
				}
				found.add(copy);
			}
		}
		switch (req.str("order", "0")) {
		case "1":
			found.sort(Comparator.comparingDouble(o -> Double.parseDouble(Data.str(o, "dis"))));
			break;
		case "2":
			found.sort(Comparator.comparingInt((JsonObject o) -> Integer.parseInt(Data.str(o, "views"))).reversed());
			break;
		case "3":
		case "5":
			found.sort(Comparator.comparing((JsonObject o) -> ClassifiedHandlers.day(o, "starttime")));
			break;
		case "4":
			found.sort(Comparator.comparingDouble((JsonObject o) -> Double.parseDouble(Data.str(o, "indexvalue"))).reversed());
			break;
		default:
			break;
		}
		return AppServer.page(found, req);
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1 - lat2), b = Math.toRadians(lng1 - lng2);
		double s = Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2);
		return 2 * 6378137 * Math.asin(Math.sqrt(s));
	}
}
