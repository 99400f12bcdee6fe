/*
 * Stand-in for ShareSDK (cn.sharesdk), which is not on a public registry:
 * the Twitter platform's name and share parameters. Written from the app's callers only.
 */
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

/**
 * Twitter 分享
 */
public class Twitter {

	public static final String NAME = "Twitter";

	/** 分享内容 */
	public static class ShareParams extends Platform.ShareParams {
	}
}
