/*
 * Stores login data and user settings in private SharedPreferences through static save/get pairs,
 * and holds no state of its own. Session, uid, name, password, app version, forum version, second
 * phone and second address share the file "yorkbbs". Default page, font size and theme each use a
 * separate file that has the same name as its key. Each save opens the file, writes one key and
 * commits synchronously. Each getter falls back to "", the NEWS type, the MIDDLE type or true when
 * the key was never written.
 */
package com.calsabex.vancouver.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsabex.vancouver.constant.DefaultPageType;
import com.calsabex.vancouver.constant.FontSizeType;

public class ShareProUtils {

	/**
	 * Name of the preferences file shared by every string entry. The int and boolean settings are
	 * kept elsewhere.
	 */
	private static final String FILE_YORKBBS = "yorkbbs";
	private static final String FIELD_SESSION = "session";
	private static final String FIELD_UID = "uid";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_APPVERSOIN = "appversion";
	private static final String FIELD_FORUMVERSION = "fv";
	/**
	 * Used both as the file name and as the key, so getDefaultPage and saveDefaultPage must both
	 * open this file. A value written into "yorkbbs" under this key would never be read back.
	 */
	private static final String FIELD_DEFAULTPAGE = "default_page";
	private static final String FIELD_FONTSIZE = "font_size";
	private static final String FIELD_THEME = "theme";
	private static final String FIELD_SECONDTEL = "second_tel";
	private static final String FIELD_SECONDAD = "second_address";
	
	/**
	 * commit() writes to disk before returning and reports success as a boolean, which is ignored
	 * here. A later get in the same process sees the new value.
	 */
	public static void saveLoginSession(Context context, String session) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(FIELD_SESSION, session);
		ed.commit();
	}
	public static String getLoginSession(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		// Returns an empty string when no session was ever saved, so callers can test for a
		// missing login with isEmpty.
		return sp.getString(FIELD_SESSION, "");
	}

	public static void saveUid(Context context, String uid) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(FIELD_UID, uid);
		ed.commit();
	}

	public static String getUname(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		// Reads the key written by saveUname. It returns "" when absent.
		return sp.getString(FIELD_NAME, "");
	}

	public static void saveUname(Context context, String uname) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(FIELD_NAME, uname);
		ed.commit();
	}

	public static String getPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		// Stored under the literal "pwd" rather than a constant, so savePassword must keep exactly
		// the same spelling.
		return sp.getString("pwd", "");
	}

	public static void savePassword(Context context, String pwd) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("pwd", pwd);
		ed.commit();
	}

	public static String getUid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		return sp.getString(FIELD_UID, "");
	}

	public static void saveAppVersion(Context context, String version) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(FIELD_APPVERSOIN, version);
		ed.commit();
	}

	public static String getAppVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		return sp.getString(FIELD_APPVERSOIN, "");
	}

	public static void saveForumVersion(Context context, String forumVersion) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(FIELD_FORUMVERSION, forumVersion);
		ed.commit();
	}
	
	/**
	 * Reads from the separate "default_page" file. It returns DefaultPageType.NEWS's type until
	 * saveDefaultPage has run once.
	 */
	public static int getDefaultPage(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FIELD_DEFAULTPAGE,
				Context.MODE_PRIVATE);
		return sp.getInt(FIELD_DEFAULTPAGE, DefaultPageType.NEWS.getType());
	}

	public static void saveDefaultPage(Context context, int defaultType) {
		SharedPreferences sp = context.getSharedPreferences(FIELD_DEFAULTPAGE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(FIELD_DEFAULTPAGE, defaultType);
		ed.commit();
	}
	
	public static int getFontSize(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FIELD_FONTSIZE,
				Context.MODE_PRIVATE);
		// Falls back to FontSizeType.MIDDLE's type when nothing was saved in the "font_size" file.
		return sp.getInt(FIELD_FONTSIZE, FontSizeType.MIDDLE.getType());
	}

	public static void saveFontSize(Context context, int sizeType) {
		SharedPreferences sp = context.getSharedPreferences(FIELD_FONTSIZE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(FIELD_FONTSIZE, sizeType);
		ed.commit();
	}

	public static String getForumVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		// Counterpart of saveForumVersion. It returns "" until a forum version has been stored.
		return sp.getString(FIELD_FORUMVERSION, "");
	}
	
	public static void saveLightTheme(Context context ,boolean isLightTheme){
		SharedPreferences sp = context.getSharedPreferences(FIELD_THEME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(FIELD_THEME, isLightTheme);
		ed.commit();
	}
	
	public static boolean isLightTheme(Context context){
		SharedPreferences sp = context.getSharedPreferences(FIELD_THEME,
				Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install reports the light theme until saveLightTheme(false)
		// is called.
		return sp.getBoolean(FIELD_THEME, true);
	}
	
	/**
	 * The second phone and second address live in the shared "yorkbbs" file, next to the login
	 * fields.
	 */
	public static void saveSecondTel(Context context, String tel) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(FIELD_SECONDTEL, tel);
		ed.commit();
	}

	public static String getSecondTel(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		return sp.getString(FIELD_SECONDTEL, "");
	}
	
	public static void saveSecondAD(Context context, String address) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(FIELD_SECONDAD, address);
		ed.commit();
	}

	public static String getSecondAD(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_YORKBBS,
				Context.MODE_PRIVATE);
		return sp.getString(FIELD_SECONDAD, "");
	}
}
