/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not on a public registry:
 * the WechatMoments platform's name and share parameters. Written from the app's callers only.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * WechatMoments 分享
 */
public class WechatMoments {

	public static final String NAME = "WechatMoments";

	/** 分享内容 */
	public static class ShareParams extends Platform.ShareParams {
		/** 4: 网页 */
		public int shareType;
		public String url;
		public String title;
		public String imageUrl;
	}
}
