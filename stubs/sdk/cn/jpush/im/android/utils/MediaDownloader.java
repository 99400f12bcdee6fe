/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the downloader of image / voice message files. There is no IM media server here: every download fails.
 */
package cn.jpush.im.android.utils;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.model.Message;

public class MediaDownloader {

	/**
	 * Always fails with -1, unlike the SDK, which downloads the file.
	 */
	public void downloadImage(Message message, DownloadCompletionCallback callback) {
		callback.onComplete(-1, "no media server", null);
	}

	public void downloadVoice(Message message, DownloadCompletionCallback callback) {
		callback.onComplete(-1, "no media server", null);
	}
}
