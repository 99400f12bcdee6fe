/*
 * Stand-in for the app's backend server (api.service.example), which cannot be had: the news CMS (yorkbbs.cms.*),
 * computed from the store's news items.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class NewsHandlers {

	public static void register(AppServer s) {
		Data d = s.data;
		s.register("yorkbbs.cms.world.getnews", req -> page(d, "world", req));
		s.register("yorkbbs.cms.local.getnews", req -> page(d, "local", req));
		s.register("yorkbbs.cms.zixun", req -> page(d, "zixun", req));
		s.register("yorkbbs.cms.pic", req -> page(d, "pic", req));
		// one article: its text, support|against counts and links
		s.register("yorkbbs.cms.news.shownew", req -> {
			JsonObject n = d.find("news", "contentid", req.str("newsid"));
			if (n == null) {
				return AppServer.error("新闻不存在");
			}
			JsonObject reply = AppServer.ok();
			JsonObject info = new JsonObject();
			info.add("title", n.get("name"));
			info.add("fromsite", n.get("fromsite"));
			info.add("content", n.get("content"));
			JsonArray newinfo = new JsonArray();
			newinfo.add(info);
			reply.add("newinfo", newinfo);
			reply.add("pubtime", n.get("pubtime"));
			String link = "http://news.example/news/" + Data.str(n, "contentid") + ".html";
			reply.addProperty("url", link);
			reply.addProperty("sharelink", link);
			reply.addProperty("supportagainst", supportAgainst(d, n));
			return reply;
		});
		// a logged-in user's vote: dotype 1 support / 2 against, one vote per user and article
		s.register("yorkbbs.cms.news.supportagainst", req -> {
			JsonObject user = d.userBySession(req.str("sessionkey"));
			JsonObject n = d.find("news", "contentid", req.str("newsid"));
			int type = req.integer("dotype", 0);
			if (user == null) {
				return AppServer.error("请先登录");
			}
			if (n == null || (type != 1 && type != 2)) {
				return AppServer.error("参数错误");
			}
			synchronized (d) {
				JsonObject votes = n.getAsJsonObject("votes");
				String uid = Data.str(user, "uid");
				if (votes.has(uid)) {
					return AppServer.error("您已经表过态");
				}
				votes.addProperty(uid, type);
			}
			JsonObject reply = AppServer.ok();
			reply.addProperty("supportagainst", supportAgainst(d, n));
			return reply;
		});
	}

	/** One page of a category: {list, pageindex, pagecount}. */
	private static JsonObject page(Data d, String category, Request req) {
		int count = Math.max(1, req.integer("count", 30));
		int page = Math.max(1, req.integer("page", 1));
		JsonArray all = new JsonArray();
		synchronized (d) {
			for (JsonElement e : d.array("news")) {
				JsonObject n = e.getAsJsonObject();
				if (category.equals(Data.str(n, "category"))) {
					JsonObject c = new JsonObject();
					for (String key : new String[] {"contentid", "name", "photo", "pubtime", "categoryname", "topweight"}) {
						c.add(key, n.get(key));
					}
					all.add(c);
				}
			}
		}
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
			list.add(all.get(i));
		}
		JsonObject reply = AppServer.ok();
		reply.add("list", list);
		reply.addProperty("pageindex", page);
		reply.addProperty("pagecount", Math.max(1, (all.size() + count - 1) / count));
		return reply;
	}

	/** "support|against" from the article's votes. */
	private static String supportAgainst(Data d, JsonObject n) {
		int up = 0, down = 0;
		synchronized (d) {
			for (java.util.Map.Entry<String, JsonElement> v : n.getAsJsonObject("votes").entrySet()) {
				if (v.getValue().getAsInt() == 1) {
					up++;
				} else {
					down++;
				}
			}
		}
		return up + "|" + down;
	}
}
