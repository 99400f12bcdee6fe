/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not on a public registry:
 * the Facebook platform's name and share parameters. Written from the app's callers only.
 */
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

/**
 * Facebook 分享
 */
public class Facebook {

	public static final String NAME = "Facebook";

	/** 分享内容 */
	public static class ShareParams extends Platform.ShareParams {
		public String text;
		public String imagePath;
	}
}
