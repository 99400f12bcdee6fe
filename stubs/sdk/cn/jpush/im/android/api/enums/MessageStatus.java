/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * an enum of its API (only the constants used).
 */
package cn.jpush.im.android.api.enums;

/** 消息状态 */
public enum MessageStatus {
	send_success, send_fail, receive_success, receive_fail
}
