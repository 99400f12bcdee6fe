/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the result callback of JMessageClient calls. Written from the app's callers and the SDK parts in src/main/java/cn/jpush.
 */
package cn.jpush.im.api;

/**
 * 回调: JMessageClient 在主线程调用 gotResult, responseCode 0 表示成功
 */
public abstract class BasicCallback {

	public abstract void gotResult(int responseCode, String responseMessage);

	/** 是否在主线程回调 (IM 内部选择执行线程用) */
	public boolean isRunInUIThread() {
		return true;
	}
}
