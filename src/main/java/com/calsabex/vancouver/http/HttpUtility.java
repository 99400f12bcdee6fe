package com.calsabex.vancouver.http;

import com.calsabex.vancouver.http.file.FileUploaderHttpHelper;
import com.calsabex.vancouver.log.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 文件上传 (multipart/form-data)
 */
public class HttpUtility {
	private static final String TAG = "HttpUtility";
	private static final String BOUNDARY = "----vancouverFormBoundary7MA4YWxkTrZu0gW";
	private static final String CRLF = "\r\n";

	private static HttpUtility instance = new HttpUtility();

	private HttpUtility() {
	}

	public static HttpUtility getInstance() {
		return instance;
	}

	/**
	 * 上传文件：params 为表单字段 (如 rd)，文件以 fileKey 为字段名上传
	 * 
	 * @return 服务器返回的原始内容
	 */
	public String executeUploadTask1(String url, Map<String, String> params,
			String filePath, String fileKey,
			FileUploaderHttpHelper.ProgressListener listener) throws HttpException {
		File file = new File(filePath);
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append("--").append(BOUNDARY).append(CRLF);
				sb.append("Content-Disposition: form-data; name=\"")
						.append(entry.getKey()).append("\"").append(CRLF);
				sb.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
				sb.append(CRLF);
				sb.append(entry.getValue() == null ? "" : entry.getValue()).append(CRLF);
			}
			sb.append("--").append(BOUNDARY).append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
					.append("\"; filename=\"").append(file.getName()).append("\"").append(CRLF);
			sb.append("Content-Type: application/octet-stream").append(CRLF);
			sb.append(CRLF);
			byte[] head = sb.toString().getBytes("UTF-8");
			byte[] tail = (CRLF + "--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8");
			long total = head.length + file.length() + tail.length;

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setFixedLengthStreamingMode(total);

			OutputStream out = conn.getOutputStream();
			out.write(head);
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				long sent = 0;
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					sent += len;
					if (listener != null) {
						listener.transferred(sent);
					}
				}
			} finally {
				in.close();
			}
			out.write(tail);
			out.flush();
			out.close();

			if (listener != null) {
				listener.waitServerResponse();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HttpException("HTTP " + code);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			if (listener != null) {
				listener.completed();
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			L.e(TAG, "上传失败=>" + e);
			throw new HttpException(e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
