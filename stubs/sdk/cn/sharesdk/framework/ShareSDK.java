/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not on a public registry:
 * the entry point that hands out Platforms by name. Written from the app's callers only.
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * 分享入口
 */
public class ShareSDK {

	/** 本地实现无需初始化 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
