/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not on a public registry:
 * the result listener of Platform.share. Written from the app's callers only.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 分享结果监听
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
