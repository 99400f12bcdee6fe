/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not on a public registry:
 * the Wechat platform's name and share parameters. Written from the app's callers only.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * Wechat 分享
 */
public class Wechat {

	public static final String NAME = "Wechat";

	/** 分享内容 */
	public static class ShareParams extends Platform.ShareParams {
		/** 4: 网页 */
		public int shareType;
		public String url;
		public String title;
		public String imageUrl;
	}
}
