/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not on a public registry:
 * a share target. Every platform counts as installed (isValid is true) and share(...) sends
 * nothing: it reports onComplete to the listener on the main thread.
 * Written from the app's callers only.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * 分享平台
 */
public class Platform {

	/** 分享内容, 各平台的 ShareParams 继承它 */
	public static class ShareParams {
	}

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** 客户端是否可用; 本地实现总是可用 */
	public boolean isValid() {
		return true;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** 不发送, 在主线程回调 onComplete */
	public void share(ShareParams params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, 0, new HashMap<String, Object>());
				}
			}
		});
	}
}
