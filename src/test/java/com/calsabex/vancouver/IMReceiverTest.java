package com.calsabex.vancouver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calsabex.vancouver.activity.PMDetailActivity;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.common.NotificationHelper;
import cn.jpush.im.android.helpers.RequestProcessor;
import cn.jpush.im.android.internalmodel.InternalConversation;
import cn.jpush.im.android.internalmodel.InternalMessage;
import cn.jpush.im.android.storage.ConversationStorage;
import cn.jpush.im.api.BasicCallback;
import cn.jpush.proto.common.imcommands.LoginRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import host.AppDriver;

/** The JMessage IMReceiver (src/main/java/cn/jpush) as the manifest registers it: notification click, request time-out. */
@RunWith(RobolectricTestRunner.class)
public class IMReceiverTest {

	@Test
	public void notificationClickOpensTheSendersConversation() {
		Application app = RuntimeEnvironment.getApplication();
		// The click handler looks the conversation up in storage, and the unread count checked at
		// the end comes from this conversation, so it is stored before the broadcast.
		InternalConversation conversation = ConversationStorage.insertConversation(ConversationType.single, "102");
		InternalMessage message = new InternalMessage();
		message.setFromId("102");
		message.setFromName("bob");
		message.setDirect(MessageDirect.receive);
		message.setContent(MessageContent.fromJson("{\"text\":\"在吗\"}", ContentType.text));
		conversation.addMessage(message);

		app.sendBroadcast(new Intent("cn.jpush.im.android.action.NOTIFICATION_CLICK_PROXY")
				.putExtra("target_id", "102").putExtra("conv_type", "single").putExtra("msg_id", message.getId()));
		// A one-element array lets the polling lambda keep the intent, since
		// getNextStartedActivity hands each started intent out only once.
		Intent[] next = new Intent[1];
		assertTrue(AppDriver.waitFor(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null, 5000));
		assertEquals(PMDetailActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("102", next[0].getStringExtra("pmid"));
		assertEquals(0, conversation.getUnReadMsgCnt());
	}

	@Test
	public void eachNotificationOpensItsOwnConversation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each sender gets its own conversation and notification, so a click on the first must not
		// open the second.
		for (String from : new String[] { "103", "104" }) { // the first message of each of two new conversations
			InternalMessage message = new InternalMessage();
			message.setFromId(from);
			message.setDirect(MessageDirect.receive);
			message.setContent(MessageContent.fromJson("{\"text\":\"在吗\"}", ContentType.text));
			ConversationStorage.insertConversation(ConversationType.single, from).addMessage(message);
			NotificationHelper.getInstance(app).showNotification(1, message);
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the notification titled "103" is sent; if none has that title, nothing starts and
		// the wait below fails after 5 s.
		for (Notification n : Shadows.shadowOf(manager).getAllNotifications()) {
			if ("103".equals(n.extras.getString(Notification.EXTRA_TITLE))) n.contentIntent.send();
		}
		Intent[] next = new Intent[1];
		assertTrue(AppDriver.waitFor(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null, 5000));
		assertEquals("103", next[0].getStringExtra("pmid"));
	}

	@Test
	public void requestTimeOutReachesTheCallersCallbackWithItsCode() {
		// Slot 0 holds the code and slot 1 the message; slot 0 stays null until the callback runs,
		// which the wait polls.
		Object[] result = new Object[2];
		LoginRequest login = new LoginRequest(7L, null, "101", null);
		login.setCallback(new BasicCallback() {
			@Override
			public void gotResult(int responseCode, String responseMessage) {
				result[0] = responseCode;
				result[1] = responseMessage;
			}
		});
		// The key 7 must match the "rid" extra of the broadcast below, or the time-out reaches no
		// callback.
		RequestProcessor.pendingRequests.put(7L, login);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.im.android.action.IM_RESPONSE")
				.putExtra("im_timeout", true).putExtra("im_cmd", 1).putExtra("rid", 7L));
		assertTrue(AppDriver.waitFor(() -> result[0] != null, 5000));
		assertEquals(871201, result[0]);
		assertEquals("request timeout", result[1]);
		// Once the time-out is handled, the request must be gone from the pending map.
		assertFalse(RequestProcessor.pendingRequests.containsKey(7L));
	}
}
