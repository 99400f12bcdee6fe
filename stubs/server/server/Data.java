/*
 * Stand-in for the app's backend server (api.service.example / mobile.service.example), which cannot be had:
 * its in-memory data store, seeded from stubs/server/data.json and each area's data-*.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The whole store is one JSON object (the contents of data.json); each area keeps its data under its own top-level keys
 * (parents, children, areas, busareas, items, ...). Handlers may change it: lock on the Data instance while doing so.
 */
public class Data {
	/** data.json location: system property server.data, else stubs/server/data.json relative to the working directory. */
	public static final String DEFAULT_FILE = "stubs/server/data.json";

	public final JsonObject root;

	public Data(JsonObject root) {
		this.root = root;
	}

	/** data.json, then the top-level keys of each area's data-*.json beside it. */
	public static Data load() throws IOException {
		Path file = Paths.get(System.getProperty("server.data", DEFAULT_FILE));
		Data data = load(file);
		try (DirectoryStream<Path> areas = Files.newDirectoryStream(file.toAbsolutePath().getParent(), "data-*.json")) {
			for (Path area : areas) {
				for (Map.Entry<String, JsonElement> e : load(area).root.entrySet()) {
					data.root.add(e.getKey(), e.getValue());
				}
			}
		}
		return data;
	}

	public static Data load(Path file) throws IOException {
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return new Data(JsonParser.parseReader(r).getAsJsonObject());
		}
	}

	/** Top-level array (created empty if missing). */
	public synchronized JsonArray array(String key) {
		JsonElement e = root.get(key);
		if (e == null || !e.isJsonArray()) {
			e = new JsonArray();
			root.add(key, e);
		}
		return e.getAsJsonArray();
	}

	/** Top-level object (created empty if missing). */
	public synchronized JsonObject object(String key) {
		JsonElement e = root.get(key);
		if (e == null || !e.isJsonObject()) {
			e = new JsonObject();
			root.add(key, e);
		}
		return e.getAsJsonObject();
	}

	/** String field of an object, or "" if absent. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The user whose login session this is (sessionkey, as the app sends it), or null when logged out or unknown. */
	public synchronized JsonObject userBySession(String sessionkey) {
		return find("users", "sessionkey", sessionkey);
	}

	/** The first object of a top-level array whose field equals the value (null for an empty value or none). */
	public synchronized JsonObject find(String key, String field, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (JsonElement e : array(key)) {
			if (value.equals(str(e.getAsJsonObject(), field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Gives the user a new login session and returns it (what yorkbbs.user.login hands out). */
	public synchronized String login(JsonObject user) {
		String session = "s" + str(user, "uid") + "-" + Long.toHexString(System.nanoTime());
		user.addProperty("sessionkey", session);
		return session;
	}
}
