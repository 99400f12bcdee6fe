/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the result callback of a media download. Written from the callers in cn.jpush only.
 */
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {

	private final boolean runInUIThread;

	public DownloadCompletionCallback(boolean isRunInUIThread) {
		runInUIThread = isRunInUIThread;
	}

	public abstract void onComplete(int responseCode, String responseMessage, File file);
}
