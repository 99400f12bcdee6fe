/*
 * Stand-in for the app's backend server (api.service.example / mobile.service.example), which cannot be had:
 * one decoded API call as handed to a method handler.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One API call: the JSON from form field "rd" plus, for multipart uploads, the file part. */
public class Request {
	/** JSON object decoded from "rd" (appkey, method, sig and the call's own params). */
	public final JsonObject params;
	/** Request path and Host header as the app sent them (the app reaches us as an HTTP proxy). */
	public final String path;
	public final String host;
	/** Uploaded file part (null if none), its form field name and file name. */
	public final byte[] fileBytes;
	public final String fileField;
	public final String fileName;

	public Request(JsonObject params, String path, String host, byte[] fileBytes, String fileField, String fileName) {
		this.params = params;
		this.path = path;
		this.host = host;
		this.fileBytes = fileBytes;
		this.fileField = fileField;
		this.fileName = fileName;
	}

	public String method() {
		return str("method");
	}

	/** String param, or null if absent / JSON null. */
	public String str(String key) {
		JsonElement e = params.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** String param, or def if absent or empty. */
	public String str(String key, String def) {
		String v = str(key);
		return v == null || v.isEmpty() ? def : v;
	}

	/** Int param, or def if absent or not a number. */
	public int integer(String key, int def) {
		try {
			return Integer.parseInt(str(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Double param, or null if absent or not a number. */
	public Double dbl(String key) {
		try {
			return Double.valueOf(str(key, "").trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
