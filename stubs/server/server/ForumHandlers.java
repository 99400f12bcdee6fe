/*
 * Stand-in for the app's backend server (api.service.example), which cannot be had: the forum boards
 * (yorkbbs.forum.*), computed from the store's forums / userforums.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
	}

	/** The fids a user follows: their own list once they changed it, else the default boards. */
	static JsonArray userForums(Data d, String uid) {
		synchronized (d) {
			JsonElement own = d.object("userforums").get(uid);
			return own != null ? own.getAsJsonArray() : d.array("defaultforums").deepCopy();
		}
	}
}
