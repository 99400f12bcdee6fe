/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * callback and precondition helpers.
 */
package cn.jpush.im.android.utils;

import cn.jpush.android.util.Logger;
import cn.jpush.im.android.Globals;
import cn.jpush.im.android.IMConfigs;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.api.BasicCallback;

public class CommonUtils {

	public enum CallbackType {
		basic, createGroup
	}

	/** 已初始化并已登录 */
	public static boolean checkPreconditions(String caller) {
		if (Globals.appContext == null || IMConfigs.getUserName() == null) {
			Logger.error("CommonUtils", caller + ": JMessage not initialised or not logged in");
			return false;
		}
		return true;
	}

	/** 在当前线程调用回调; createGroup 的附加参数为群 id */
	public static void invokeCallback(BasicCallback callback, int code, String desc, CallbackType type,
			Object... args) {
		switch (type) {
		case createGroup:
			((CreateGroupCallback) callback).gotResult(code, desc, (Long) args[0]);
			break;
		default:
			callback.gotResult(code, desc);
			break;
		}
	}

	public static void handleMessageSendResult(String targetId, int msgId, int code, String desc) {
		Logger.debug("CommonUtils", "message " + msgId + " to " + targetId + ": " + code + " " + desc);
	}
}
