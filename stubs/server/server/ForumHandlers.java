/*
 * Stand-in for the app's backend server (api.service.example), which cannot be had: the forum (yorkbbs.forum.*,
 * yorkbbs.topic.*, yorkbbs.users.topic.*, yorkbbs.user.atcontact), computed from the store's forums / userforums /
 * topicfavorites / topics / posts / forumpics / forumattachments / forumadmins / forumbanned; replies, @-mentions and
 * praise are written to notices.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumHandlers {

	public static void register(AppServer s) {
		Data d = s.data;
		s.register("yorkbbs.forum.getallforums", req -> {
			JsonObject reply = AppServer.ok();
			reply.add("list", d.array("forums"));
			return reply;
		});
		// a bare array of {fid}: the boards the user follows
		s.register("yorkbbs.forum.getforumbyuid", req -> {
			JsonArray list = new JsonArray();
			for (JsonElement fid : userForums(d, req.str("uid"))) {
				JsonObject o = new JsonObject();
				o.add("fid", fid);
				list.add(o);
			}
			return list;
		});
		s.register("yorkbbs.forum.addforum", req -> followForum(d, req.str("uid", ""), req.str("fid", ""), true));
		s.register("yorkbbs.forum.deluserforum", req -> followForum(d, req.str("uid", ""), req.str("fid", ""), false));
		s.register("yorkbbs.forum.pics", req -> {
			JsonObject reply = AppServer.ok();
			reply.add("data", d.array("forumpics").deepCopy());
			return reply;
		});
		s.register("yorkbbs.topic.hot.topics", req -> topicList(d, req, t -> true,
				Comparator.comparingInt((JsonObject t) -> num(t, "replies") + num(t, "views")).reversed()));
		s.register("yorkbbs.topic.new.topics", req -> topicList(d, req, t -> true, NEWEST));
		s.register("yorkbbs.topic.rom.topics", req -> topicList(d, req, t -> num(t, "digest") > 0, NEWEST));
		s.register("yorkbbs.topic.showtopicbyforumid", req -> {
			String fid = req.str("forumid", "");
			String order = req.str("order", "1");
			// 1 latest reply, 2 latest topic, 3 digest (essence) only
			return topicList(d, req, t -> fid.equals(Data.str(t, "fid")) && (!"3".equals(order) || num(t, "digest") > 0),
					"1".equals(order) ? Comparator.comparingInt((JsonObject t) -> num(t, "lastpost")).reversed() : NEWEST);
		});
		s.register("yorkbbs.topic.search", req -> {
			String key = req.str("keyword", "");
			return topicList(d, req, t -> !key.isEmpty() && (Data.str(t, "title").contains(key)
					|| posts(d, Data.str(t, "tid")).stream().anyMatch(p -> Data.str(p, "message").contains(key))), NEWEST);
		});
		s.register("yorkbbs.users.topic.post", req -> {
			String uid = req.str("userid", "");
			return topicList(d, req, t -> uid.equals(Data.str(t, "posterid")), NEWEST);
		});
		s.register("yorkbbs.users.topic.replay", req -> {
			String uid = req.str("userid", "");
			return topicList(d, req, t -> posts(d, Data.str(t, "tid")).stream()
					.anyMatch(p -> num(p, "id") > 1 && uid.equals(Data.str(p, "posterid"))),
					Comparator.comparingInt((JsonObject t) -> num(t, "lastpost")).reversed());
		});
		s.register("yorkbbs.topic.showtopic", req -> showTopic(d, req));
		s.register("yorkbbs.topic.replay", req -> reply(d, req));
		s.register("yorkbbs.topic.save", req -> save(d, req));
		s.register("yorkbbs.topic.showtopic.appradd", req -> praise(d, req));
		// 收藏 in the reader's share dialog
		s.register("yorkbbs.topic.create.favorites", req -> {
			synchronized (d) {
				JsonObject user = d.userBySession(req.str("sessionkey"));
				JsonObject topic = d.find("topics", "tid", req.str("topicid", ""));
				if (user == null || topic == null) {
					return AppServer.error(user == null ? "请先登录" : "帖子不存在");
				}
				JsonArray tids = favoriteTopics(d, user);
				if (!tids.contains(topic.get("tid"))) {
					tids.add(topic.get("tid"));
				}
				d.object("topicfavorites").add(Data.str(user, "uid"), tids);
				return AppServer.ok();
			}
		});
		s.register("yorkbbs.topic.pic.up", req -> {
			JsonObject user = poster(d, req);
			if (user == null) {
				return AppServer.error("请先登录");
			}
			if (req.fileBytes == null || req.fileBytes.length == 0) {
				return AppServer.error("没有图片");
			}
			synchronized (d) {
				JsonArray attachments = d.array("forumattachments");
				String aid = String.valueOf(attachments.size() + 1);
				JsonObject a = new JsonObject();
				a.addProperty("aid", aid);
				a.addProperty("uid", Data.str(user, "uid"));
				a.addProperty("url", "http://img.service.example/forum/" + aid + "_" + req.fileName);
				attachments.add(a);
				JsonObject reply = AppServer.ok();
				reply.addProperty("aid", aid);
				reply.addProperty("url", Data.str(a, "url"));
				reply.addProperty("img", Data.str(a, "url"));
				return reply;
			}
		});
		// admin: delete a topic (pid 0) or one reply; ban a user from posting
		s.register("yorkbbs.forum.admin.topic.delete", req -> {
			synchronized (d) {
				if (!isAdmin(d, d.userBySession(req.str("sessionkey")))) {
					return AppServer.error("没有管理权限");
				}
				JsonObject topic = d.find("topics", "tid", req.str("tid", ""));
				if (topic == null) {
					return AppServer.error("帖子不存在");
				}
				String pid = req.str("pid", "0");
				for (JsonObject p : posts(d, Data.str(topic, "tid"))) {
					if ("0".equals(pid) || pid.equals(Data.str(p, "pid"))) {
						d.array("posts").remove(p);
						topic.addProperty("replies", String.valueOf(Math.max(0, num(topic, "replies") - 1)));
					}
				}
				if ("0".equals(pid)) {
					d.array("topics").remove(topic);
				}
				return AppServer.ok();
			}
		});
		s.register("admin.kill.user", req -> {
			synchronized (d) {
				if (!isAdmin(d, d.userBySession(req.str("sessionkey")))) {
					return AppServer.error("没有管理权限");
				}
				if (d.find("users", "uid", req.str("uid", "")) == null) {
					return AppServer.error("用户不存在");
				}
				d.array("forumbanned").add(req.str("uid"));
				return AppServer.ok();
			}
		});
		// the users one may @: everybody but oneself
		s.register("yorkbbs.user.atcontact", req -> {
			JsonObject me = d.userBySession(req.str("sessionkey"));
			JsonArray list = new JsonArray();
			synchronized (d) {
				for (JsonElement e : d.array("users")) {
					if (me != null && e.getAsJsonObject() != me) {
						JsonObject o = new JsonObject();
						o.addProperty("uid", Data.str(e.getAsJsonObject(), "uid"));
						o.addProperty("uname", Data.str(e.getAsJsonObject(), "username"));
						list.add(o);
					}
				}
			}
			JsonObject reply = AppServer.ok();
			reply.add("list", list);
			return reply;
		});
	}

	/** Forum admins are listed by uid in forumadmins. */
	static boolean isAdmin(Data d, JsonObject user) {
		return user != null && d.array("forumadmins").contains(user.get("uid"));
	}

	/** The logged-in user who may post (not banned by admin.kill.user), else null. */
	static JsonObject poster(Data d, Request req) {
		JsonObject user = d.userBySession(req.str("sessionkey"));
		return user == null || d.array("forumbanned").contains(user.get("uid")) ? null : user;
	}

	/** The tids a user keeps (topicfavorites: uid -> tids; none when logged out). */
	static JsonArray favoriteTopics(Data d, JsonObject user) {
		JsonElement tids = user == null ? null : d.object("topicfavorites").get(Data.str(user, "uid"));
		return tids == null ? new JsonArray() : tids.getAsJsonArray();
	}

	private static final Comparator<JsonObject> NEWEST = Comparator.comparingInt((JsonObject t) -> num(t, "tid")).reversed();

	/** The fids a user follows: their own list once they changed it, else the default boards. */
	static JsonArray userForums(Data d, String uid) {
		synchronized (d) {
			JsonElement own = d.object("userforums").get(uid);
			return own != null ? own.getAsJsonArray() : d.array("defaultforums").deepCopy();
		}
	}

	static JsonObject followForum(Data d, String uid, String fid, boolean add) {
		synchronized (d) {
			if (d.find("users", "uid", uid) == null) {
				return AppServer.error("请先登录");
			}
			if (d.find("forums", "fid", fid) == null) {
				return AppServer.error("版块不存在");
			}
			JsonArray fids = userForums(d, uid).deepCopy();
			JsonElement found = null;
			for (JsonElement e : fids) {
				if (fid.equals(e.getAsString())) {
					found = e;
				}
			}
			if (add && found != null) {
				return AppServer.error("你已收藏过该版块");
			}
			if (!add && found == null) {
				return AppServer.error("你没有收藏该版块");
			}
			if (add) {
				fids.add(fid);
			} else {
				fids.remove(found);
			}
			d.object("userforums").add(uid, fids);
			JsonObject reply = AppServer.ok();
			reply.addProperty("success_msg", add ? "收藏成功" : "已取消收藏");
			return reply;
		}
	}

	interface TopicFilter {
		boolean keep(JsonObject topic);
	}

	/** list (page / count, 1-based), pageindex, pagecount of the topics kept, in the given order. */
	static JsonObject topicList(Data d, Request req, TopicFilter filter, Comparator<JsonObject> order) {
		List<JsonObject> found = new ArrayList<>();
		synchronized (d) {
			for (JsonElement e : d.array("topics")) {
				if (filter.keep(e.getAsJsonObject())) {
					found.add(e.getAsJsonObject().deepCopy());
				}
			}
		}
		found.sort(order);
		int count = Math.max(1, req.integer("count", 20));
		int pagecount = Math.max(1, (found.size() + count - 1) / count);
		int page = Math.min(Math.max(1, req.integer("page", 1)), pagecount);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) {
			list.add(found.get(i));
		}
		JsonObject reply = AppServer.ok();
		reply.add("list", list);
		reply.addProperty("pageindex", page);
		reply.addProperty("pagecount", pagecount);
		return reply;
	}

	/** The posts of a topic, first post (floor 1) first. */
	static List<JsonObject> posts(Data d, String tid) {
		List<JsonObject> found = new ArrayList<>();
		synchronized (d) {
			for (JsonElement e : d.array("posts")) {
				if (tid.equals(Data.str(e.getAsJsonObject(), "tid"))) {
					found.add(e.getAsJsonObject());
				}
			}
		}
		found.sort(Comparator.comparingInt(p -> num(p, "id")));
		return found;
	}

	/** One page of a topic's posts (TopicDetailList); counts a view. */
	static JsonObject showTopic(Data d, Request req) {
		synchronized (d) {
			JsonObject topic = d.find("topics", "tid", req.str("topicid", ""));
			if (topic == null) {
				return AppServer.error("帖子不存在");
			}
			topic.addProperty("views", String.valueOf(num(topic, "views") + 1));
			List<JsonObject> posts = posts(d, Data.str(topic, "tid"));
			int count = Math.max(1, req.integer("count", 15));
			int pagecount = Math.max(1, (posts.size() + count - 1) / count);
			int page = Math.min(Math.max(1, req.integer("page", 1)), pagecount);
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * count; i < Math.min(posts.size(), page * count); i++) {
				JsonObject p = posts.get(i).deepCopy();
				// the quote a reply to this post starts with
				p.addProperty("use_m_message", "<div style=\"max-height:225px;\">" + Data.str(p, "username") + " 发表于 "
						+ Data.str(p, "postdatetime") + "<br />" + Data.str(p, "message") + "</div>");
				list.add(p);
			}
			JsonObject reply = AppServer.ok();
			reply.addProperty("pageindex", page);
			reply.addProperty("pagecount", pagecount);
			reply.addProperty("isFavorites",
					favoriteTopics(d, d.userBySession(req.str("sessionkey"))).contains(topic.get("tid")) ? "1" : "0");
			reply.addProperty("topicreplies", posts.size() - 1);
			reply.addProperty("title", Data.str(topic, "title"));
			reply.addProperty("url", "http://bbs.forumsite.example/showtopic-" + Data.str(topic, "tid") + ".aspx");
			reply.addProperty("weburl", "http://bbs.forumsite.example/showtopic-" + Data.str(topic, "tid") + ".aspx");
			reply.add("list", list);
			return reply;
		}
	}

	/** A new topic: first in its forum's and the poster's topics; its message is floor 1. */
	static JsonObject save(Data d, Request req) {
		synchronized (d) {
			JsonObject user = poster(d, req);
			if (user == null) {
				return AppServer.error("请先登录");
			}
			JsonObject forum = d.find("forums", "fid", req.str("forumid", ""));
			if (forum == null) {
				return AppServer.error("版块不存在");
			}
			String title = req.str("title", "").trim();
			String message = req.str("postmessage", "").trim();
			if (title.isEmpty() || message.isEmpty()) {
				return AppServer.error("标题和内容不能为空");
			}
			int tid = 0;
			for (JsonElement e : d.array("topics")) {
				tid = Math.max(tid, num(e.getAsJsonObject(), "tid"));
			}
			JsonObject t = new JsonObject();
			t.addProperty("tid", String.valueOf(tid + 1));
			t.addProperty("fid", Data.str(forum, "fid"));
			t.addProperty("fname", Data.str(forum, "name"));
			t.addProperty("title", title);
			t.addProperty("poster", Data.str(user, "username"));
			t.addProperty("posterid", Data.str(user, "uid"));
			t.addProperty("postdatetime", now("yyyy-MM-dd HH:mm"));
			t.addProperty("replies", "0");
			t.addProperty("views", "0");
			String html = attachImages(d, message);
			Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
			t.addProperty("imageurl", img.find() ? img.group(1) : "");
			t.addProperty("highlight", 0);
			t.addProperty("displayorder", "0");
			t.addProperty("digest", "0");
			t.addProperty("attachment", req.str("aids", "").isEmpty() ? "0" : "1");
			d.array("topics").add(t);
			addPost(d, t, user, html);
			mentionNotices(d, t, user, message);
			return AppServer.ok();
		}
	}

	/** A reply appended to the topic (postid 0 = to the topic, else to that post) and counted; notices for the users concerned. */
	static JsonObject reply(Data d, Request req) {
		synchronized (d) {
			JsonObject user = poster(d, req);
			if (user == null) {
				return AppServer.error("请先登录");
			}
			JsonObject topic = d.find("topics", "tid", req.str("topicid", ""));
			if (topic == null) {
				return AppServer.error("帖子不存在");
			}
			String message = req.str("postmessage", "").trim();
			if (message.isEmpty()) {
				return AppServer.error("内容不能为空");
			}
			JsonObject to = d.find("posts", "pid", req.str("postid", "0"));
			addPost(d, topic, user, attachImages(d, message));
			topic.addProperty("replies", String.valueOf(num(topic, "replies") + 1));
			String concerned = to == null ? Data.str(topic, "posterid") : Data.str(to, "posterid");
			if (!concerned.equals(Data.str(user, "uid"))) {
				notice(d, concerned, to == null ? "3" : "4", topic, user);
			}
			mentionNotices(d, topic, user, message.replaceAll("(?s)<div[^>]*>.*?</div>", "")); // not the quote
			return AppServer.ok();
		}
	}

	/** Praise of a post (postid; the topic's first post if unknown), once per user; a notice for its author. */
	static JsonObject praise(Data d, Request req) {
		synchronized (d) {
			JsonObject user = d.userBySession(req.str("sessionkey"));
			if (user == null) {
				return AppServer.error("请先登录");
			}
			JsonObject post = d.find("posts", "pid", req.str("postid", ""));
			if (post == null) {
				List<JsonObject> posts = posts(d, req.str("topicid", ""));
				if (posts.isEmpty()) {
					return AppServer.error("帖子不存在");
				}
				post = posts.get(0);
			}
			JsonArray appr = post.getAsJsonArray("apprlist");
			for (JsonElement e : appr) {
				if (Data.str(user, "uid").equals(Data.str(e.getAsJsonObject(), "uid"))) {
					return AppServer.error("您已经赞过");
				}
			}
			JsonObject a = new JsonObject();
			a.addProperty("uid", Data.str(user, "uid"));
			a.addProperty("username", Data.str(user, "username"));
			a.addProperty("avatar", Data.str(user, "icon"));
			JsonArray updated = new JsonArray();
			updated.add(a);
			updated.addAll(appr);
			post.add("apprlist", updated);
			if (!Data.str(post, "posterid").equals(Data.str(user, "uid"))) {
				notice(d, Data.str(post, "posterid"), "7", d.find("topics", "tid", Data.str(post, "tid")), user);
			}
			return AppServer.ok();
		}
	}

	static void addPost(Data d, JsonObject topic, JsonObject user, String html) {
		int pid = 0;
		for (JsonElement e : d.array("posts")) {
			pid = Math.max(pid, num(e.getAsJsonObject(), "pid"));
		}
		int lastpost = 0;
		for (JsonElement e : d.array("topics")) {
			lastpost = Math.max(lastpost, num(e.getAsJsonObject(), "lastpost"));
		}
		JsonObject p = new JsonObject();
		p.addProperty("pid", pid + 1);
		p.addProperty("id", posts(d, Data.str(topic, "tid")).size() + 1);
		p.addProperty("tid", num(topic, "tid"));
		p.addProperty("fid", Data.str(topic, "fid"));
		p.addProperty("posterid", Data.str(user, "uid"));
		p.addProperty("username", Data.str(user, "username"));
		p.addProperty("avatar", Data.str(user, "icon"));
		p.addProperty("postdatetime", now("yyyy-MM-dd HH:mm"));
		p.addProperty("message", html);
		p.add("apprlist", new JsonArray());
		d.array("posts").add(p);
		topic.addProperty("lastpost", lastpost + 1);
	}

	/** [attachimg]aid[/attachimg] → the uploaded picture. */
	static String attachImages(Data d, String message) {
		Matcher m = Pattern.compile("\\[attachimg\\](\\d+)\\[/attachimg\\]").matcher(message);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			JsonObject a = d.find("forumattachments", "aid", m.group(1));
			m.appendReplacement(sb, a == null ? "" : Matcher.quoteReplacement("<img src=\"" + Data.str(a, "url") + "\" />"));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** A notice (ntype 2 @, 3 reply to my topic, 4 reply to my post) for each @name (up to white space, [, < or @). */
	static void mentionNotices(Data d, JsonObject topic, JsonObject from, String message) {
		Matcher m = Pattern.compile("@([^\\s\\[<@]+)").matcher(message);
		while (m.find()) {
			JsonObject to = d.find("users", "username", m.group(1));
			if (to != null && to != from) {
				notice(d, Data.str(to, "uid"), "2", topic, from);
			}
		}
	}

	static void notice(Data d, String touid, String ntype, JsonObject topic, JsonObject from) {
		JsonObject to = d.find("users", "uid", touid);
		JsonArray notices = d.array("notices");
		JsonObject n = new JsonObject();
		n.addProperty("uid", touid);
		n.addProperty("nid", String.valueOf(notices.size() + 1));
		n.addProperty("ntype", ntype);
		n.addProperty("ntid", Data.str(topic, "tid"));
		n.addProperty("fid", Data.str(topic, "fid"));
		n.addProperty("ntitle", Data.str(topic, "title"));
		n.addProperty("nfromuid", Data.str(from, "uid"));
		n.addProperty("nfromname", Data.str(from, "username"));
		n.addProperty("ntouid", touid);
		n.addProperty("ntoname", to == null ? "" : Data.str(to, "username"));
		n.addProperty("ncreatetime", now("yyyy-MM-dd HH:mm:ss"));
		n.addProperty("format_ncreatetime", now("yyyy-MM-dd HH:mm"));
		n.addProperty("md", now("MM-dd"));
		n.addProperty("nisview", "0");
		n.addProperty("nisclose", "0");
		notices.add(n);
	}

	static int num(JsonObject o, String key) {
		try {
			return Integer.parseInt(Data.str(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
