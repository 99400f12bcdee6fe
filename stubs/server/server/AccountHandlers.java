/*
 * Stand-in for the app's backend server (api.service.example), which cannot be had: the user accounts
 * (yorkbbs.user.login, yorkbbs.users.register / info.spaceid / update / avatar.upload), computed from and written to
 * the store's shared `users` array; uploaded avatars are kept under `avatars` (uid → base64 of the file).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;

public class AccountHandlers {
	/** Where an uploaded avatar is said to live (the icon URL the app is given). */
	static final String AVATAR_URL = "http://api.service.example/upload/avatar/";

	public static void register(AppServer s) {
		Data d = s.data;
		// {result, user{uid, username, icon, sessionkey}}; a wrong name or password → result "error"
		s.register("yorkbbs.user.login", req -> {
			synchronized (d) {
				JsonObject user = d.find("users", "username", req.str("username"));
				if (user == null || !Data.str(user, "pwd").equals(req.str("paswd"))) {
					return AppServer.error("用户名或密码错误");
				}
				JsonObject u = new JsonObject();
				u.addProperty("uid", Data.str(user, "uid"));
				u.addProperty("username", Data.str(user, "username"));
				u.addProperty("icon", Data.str(user, "icon"));
				u.addProperty("sessionkey", d.login(user));
				JsonObject reply = AppServer.ok();
				reply.add("user", u);
				return reply;
			}
		});
		// adds a user; a name already taken is refused
		s.register("yorkbbs.users.register", req -> {
			String name = req.str("username", "").trim();
			synchronized (d) {
				if (name.isEmpty()) {
					return AppServer.error("用户名不能为空");
				}
				if (d.find("users", "username", name) != null) {
					return AppServer.error("用户名已被注册");
				}
				int uid = 100;
				for (JsonElement e : d.array("users")) {
					uid = Math.max(uid, Integer.parseInt(Data.str(e.getAsJsonObject(), "uid")));
				}
				JsonObject user = new JsonObject();
				user.addProperty("uid", String.valueOf(uid + 1));
				user.addProperty("username", name);
				user.addProperty("pwd", req.str("pwd", ""));
				user.addProperty("email", req.str("email", ""));
				for (String k : new String[] { "nickname", "icon", "sex", "relation", "birthday", "mood", "sessionkey" }) {
					user.addProperty(k, "");
				}
				user.addProperty("joindate", LocalDate.now().toString());
				d.array("users").add(user);
				return AppServer.ok();
			}
		});
		// the logged-in user's nickname, sex (男/女), relation, birthday, mood (signature)
		s.register("yorkbbs.users.update", req -> {
			synchronized (d) {
				JsonObject user = d.userBySession(req.str("sessionkey"));
				if (user == null) {
					return AppServer.error("请先登录");
				}
				for (String k : new String[] { "nickname", "relation", "birthday", "mood" }) {
					if (req.str(k) != null) {
						user.addProperty(k, req.str(k));
					}
				}
				if (req.str("sex") != null) {
					String sex = req.str("sex");
					user.addProperty("sex", "男".equals(sex) ? "1" : "女".equals(sex) ? "2" : sex);
				}
				return info(user);
			}
		});
		// multipart file part: kept as the logged-in user's avatar, icon set to its URL; reply {result, url, icon}
		s.register("yorkbbs.users.avatar.upload", req -> {
			synchronized (d) {
				JsonObject user = d.userBySession(req.str("sessionkey"));
				if (user == null) {
					return AppServer.error("请先登录");
				}
				if (req.fileBytes == null || req.fileBytes.length == 0) {
					return AppServer.error("请选择图片");
				}
				String uid = Data.str(user, "uid");
				String url = AVATAR_URL + uid + "/" + System.currentTimeMillis() + ".jpg";
				JsonObject file = new JsonObject();
				file.addProperty("url", url);
				file.addProperty("name", req.fileName);
				file.addProperty("data", Base64.getEncoder().encodeToString(req.fileBytes));
				d.object("avatars").add(uid, file);
				user.addProperty("icon", url);
				JsonObject reply = AppServer.ok();
				reply.addProperty("url", url);
				reply.addProperty("icon", url);
				return reply;
			}
		});
	}

	/** UserInfo as the app reads it: the stored profile, sex as 男/女, age from the birthday. */
	static JsonObject info(JsonObject user) {
		JsonObject o = AppServer.ok();
		for (String k : new String[] { "uid", "username", "icon", "nickname", "relation", "birthday", "mood", "joindate" }) {
			o.addProperty(k, Data.str(user, k));
		}
		String sex = Data.str(user, "sex");
		o.addProperty("sex", "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : sex);
		o.addProperty("age", age(Data.str(user, "birthday")));
		return o;
	}

	/** Whole years since a y-m-d birthday ("" if there is none). */
	static String age(String birthday) {
		try {
			String[] p = birthday.split("-");
			LocalDate born = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			return String.valueOf(Period.between(born, LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			return "";
		}
	}
}
