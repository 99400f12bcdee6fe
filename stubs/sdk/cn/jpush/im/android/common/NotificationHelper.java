/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * shows the system notification of a received message; tapping it broadcasts NOTIFICATION_CLICK_PROXY
 * (target_id, conv_type, msg_id) to IMReceiver.
 */
package cn.jpush.im.android.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.model.Message;

public class NotificationHelper {

	private static NotificationHelper instance;
	private final Context context;

	private NotificationHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}

	/** flag 0: 不显示通知 */
	public void showNotification(int flag, Message message) {
		if (flag == 0) {
			return;
		}
		Intent click = new Intent("cn.jpush.im.android.action.NOTIFICATION_CLICK_PROXY");
		click.setPackage(context.getPackageName());
		click.putExtra("target_id", message.getTargetID());
		click.putExtra("conv_type", message.getTargetType().toString());
		click.putExtra("msg_id", message.getId());
		PendingIntent pending = PendingIntent.getBroadcast(context, message.getTargetID().hashCode(), click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("jmessage", "IM", NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, "jmessage")
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(message.getTargetID())
				.setContentText("收到一条新消息")
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		manager.notify(message.getTargetID().hashCode(), notification);
	}
}
