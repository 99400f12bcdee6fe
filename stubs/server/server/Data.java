/*
 * Stand-in for the app's backend server (api.service.example / mobile.service.example), which cannot be had:
 * its in-memory data store, seeded from stubs/server/data.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

	public static Data load() throws IOException {
		return load(Paths.get(System.getProperty("server.data", DEFAULT_FILE)));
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
}
