package com.calsabex.vancouver.http.impl;

import android.content.Context;

import com.calsabex.vancouver.constant.HttpURL;
import com.calsabex.vancouver.http.HttpException;
import com.calsabex.vancouver.http.HttpUtility;
import com.calsabex.vancouver.log.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求：参数加上 appkey/method/sig 打包成 rd 字段 POST，返回拆箱后的JSON；网络异常返回null
 */
public class HttpImpl {
	private static final String TAG = "HttpImpl";

	/**
	 * 论坛/用户接口
	 */
	public static String doPost(String method, Map<String, String> params)
			throws UnsupportedEncodingException {
		return post(HttpURL.REAL_URL, method, params);
	}

	/**
	 * 分类信息接口
	 */
	public static String doCategoryPost(String method, Map<String, String> params)
			throws UnsupportedEncodingException {
		return post(HttpURL.CATEGORY_URL, method, params);
	}

	/**
	 * 二手交易接口
	 */
	public static String doSecondPost(String method, Map<String, String> params)
			throws UnsupportedEncodingException {
		return post(HttpURL.SECOND_URL, method, params);
	}

	/**
	 * 上传文件（头像、背景）
	 */
	public static String doUploadFlie(String method, Map<String, String> params,
			String filePath, Context context) throws UnsupportedEncodingException {
		Map<String, String> rdMap = new HashMap<String, String>();
		rdMap.put("rd", packParams(method, params));
		try {
			return ParamUtils.ConvertData(HttpUtility.getInstance()
					.executeUploadTask1(HttpURL.REAL_URL, rdMap, filePath, "file", null));
		} catch (HttpException e) {
			L.e(TAG, method + "=>" + e);
			return null;
		}
	}

	private static String packParams(String method, Map<String, String> params) {
		Map<String, String> map = new HashMap<String, String>(params);
		map.put("appkey", ParamUtils.APP_KEY);
		map.put("method", method);
		map.put("sig", ParamUtils.getSig(method));
		return ParamUtils.gZip(ParamUtils.toJson(map));
	}

	private static String post(String url, String method, Map<String, String> params)
			throws UnsupportedEncodingException {
		byte[] body = ("rd=" + URLEncoder.encode(packParams(method, params), "UTF-8")).getBytes("UTF-8");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return ParamUtils.ConvertData(bos.toString("UTF-8"));
		} catch (IOException e) {
			L.e(TAG, method + "=>" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
