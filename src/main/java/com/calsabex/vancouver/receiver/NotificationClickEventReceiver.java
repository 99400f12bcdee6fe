package com.calsabex.vancouver.receiver;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.NotificationClickEvent;

import com.calsabex.vancouver.activity.PMListActivity;

/**
 * 点击私信通知: 打开私信列表
 * <p>
 * 私信详情需要 pmid, 通知里的消息只有对方的用户名, 所以打开私信列表, 对方的会话在最上面
 */
public class NotificationClickEventReceiver {

	private Context mContext;

	public NotificationClickEventReceiver(Context context) {
		mContext = context;
		JMessageClient.registerEventReceiver(this);
	}

	public void onEvent(NotificationClickEvent notificationClickEvent) {
		Intent intent = new Intent(mContext, PMListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
