package com.calsabex.vancouver.http.impl;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.calsabex.vancouver.log.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 请求参数打包 / 返回数据拆箱
 * 请求: JSON → gzip → base64 (表单字段 rd)；返回: base64 → gunzip → JSON
 */
public class ParamUtils {
	private static final String TAG = "ParamUtils";
	public static final String APP_KEY = "YOUR_APP_KEY";

	/**
	 * 参数转成JSON字符串
	 */
	public static String toJson(Map<String, String> params) {
		return new Gson().toJson(params);
	}

	/**
	 * gzip压缩后base64编码
	 */
	public static String gZip(String str) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(str.getBytes("UTF-8"));
			gzip.close();
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			L.e(TAG, "gZip=>" + e);
			return null;
		}
	}

	/**
	 * 服务器返回数据拆箱：base64解码后gzip解压
	 */
	public static String ConvertData(String data) {
		if (TextUtils.isEmpty(data)) {
			return data;
		}
		try {
			byte[] bytes = Base64.decode(data.trim(), Base64.DEFAULT);
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = gzip.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			gzip.close();
			return bos.toString("UTF-8");
		} catch (IOException | IllegalArgumentException e) {
			L.e(TAG, "ConvertData=>" + e);
			return null;
		}
	}

	/**
	 * 签名：md5(appkey + method)
	 */
	public static String getSig(String method) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((APP_KEY + method).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设备ID
	 */
	public static String getDeviceID(Activity activity) {
		return Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
