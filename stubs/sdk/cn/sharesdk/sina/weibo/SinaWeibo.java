/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not on a public registry:
 * the SinaWeibo platform's name and share parameters. Written from the app's callers only.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * SinaWeibo 分享
 */
public class SinaWeibo {

	public static final String NAME = "SinaWeibo";

	/** 分享内容 */
	public static class ShareParams extends Platform.ShareParams {
	}
}
