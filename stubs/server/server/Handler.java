/*
 * Stand-in for the app's backend server (api.service.example / mobile.service.example), which cannot be had:
 * the contract of one API method.
 */
package server;

import com.google.gson.JsonElement;

/**
 * Handles one API method. The returned JSON is sent gzip+base64 encoded.
 * Most methods return an object with "result":"success"; a few (e.g. yorkbbs.forum.getforumbyuid) a bare array.
 * Area classes named *Handlers in package server register theirs in a static {@code register(AppServer)} method;
 * AppServer finds them by itself, so adding an area needs no edit elsewhere.
 */
public interface Handler {
	JsonElement handle(Request req) throws Exception;
}
