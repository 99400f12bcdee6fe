/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the IM settings of the logged-in user, kept in memory (the SDK keeps them in preferences).
 */
package cn.jpush.im.android;

public class IMConfigs {

	private static int notificationFlag = 1;
	private static long userId;
	private static String userName;
	private static long pushLoginLocalTime;
	private static long pushLoginServerTime;

	/** 通知模式 (JMessageClient.setNotificationMode), 0 为不显示通知 */
	public static int getNotificationFlag() {
		return notificationFlag;
	}

	public static void setNotificationFlag(int flag) {
		notificationFlag = flag;
	}

	public static long getUserId() {
		return userId;
	}

	public static void setUserId(long id) {
		userId = id;
	}

	/** 当前登录的 IM 用户名, 未登录为 null */
	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String name) {
		userName = name;
	}

	public static void setPushLoginLocalTime(long time) {
		pushLoginLocalTime = time;
	}

	public static void setPushLoginServerTime(long time) {
		pushLoginServerTime = time;
	}
}
