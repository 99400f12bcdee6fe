package com.calsabex.vancouver.http.file;

/**
 * 文件上传进度回调
 */
public class FileUploaderHttpHelper {

	public interface ProgressListener {
		/**
		 * 已上传的字节数
		 */
		void transferred(long data);

		/**
		 * 文件已发送，等待服务器响应
		 */
		void waitServerResponse();

		/**
		 * 上传完成
		 */
		void completed();
	}
}
