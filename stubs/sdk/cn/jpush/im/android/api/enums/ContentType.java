/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * an enum of its API (only the constants used).
 */
package cn.jpush.im.android.api.enums;

/** 消息内容类型 */
public enum ContentType {
	text, image, voice, eventNotification
}
