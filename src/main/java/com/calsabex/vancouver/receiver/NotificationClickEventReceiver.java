/*
 * Opens the private-message screen when a message notification is clicked. The constructor
 * registers the object with the messaging client so that onEvent is delivered to it. Each event
 * builds an intent from the sender's user info.
 */
package com.calsabex.vancouver.receiver;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.UserInfo;

import com.calsabex.vancouver.activity.PMDetailActivity;

/**
 * 点击私信通知: 打开与发送方的私信会话
 * <p>
 * 极光用户名即论坛 uid (登录时注册), 会话 pmid 即对方 uid, 昵称即对方用户名
 */
public class NotificationClickEventReceiver {

	private Context mContext;

	public NotificationClickEventReceiver(Context context) {
		mContext = context;
		// Registering here means creating the object is enough to start receiving click events.
		JMessageClient.registerEventReceiver(this);
	}

	public void onEvent(NotificationClickEvent notificationClickEvent) {
		UserInfo from = notificationClickEvent.getMessage().getFromUser();
		Intent intent = new Intent(mContext, PMDetailActivity.class);
		// The sender's user name fills both pmid and toid.
		intent.putExtra("pmid", from.getUserName());
		intent.putExtra("name", from.getNickname());
		intent.putExtra("toid", from.getUserName());
		// NEW_TASK is needed because the stored context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
