/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the application context it was initialised with (JMessageClient.init).
 */
package cn.jpush.im.android;

import android.content.Context;

public class Globals {

	public static Context appContext;
}
