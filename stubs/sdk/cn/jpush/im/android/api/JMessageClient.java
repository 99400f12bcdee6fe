/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * the client entry point. No IM server is used: register / login / updateMyInfo succeed
 * locally (callback code 0, on the main thread), sent messages are kept in memory per
 * target user name, and postEvent hands an event to the registered receivers (on the SDK's EventBus).
 * Written from the app's callers and the SDK parts in src/main/java/cn/jpush.
 */
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.Globals;
import cn.jpush.im.android.IMConfigs;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM 客户端 (本地实现)
 */
public class JMessageClient {

	/** 正在聊天的对象 (不为其显示通知) */
	public static String chattingTarget;

	private static UserInfo myInfo;
	private static final Map<String, List<Message>> sentMessages = new HashMap<String, List<Message>>();

	public static void init(Context context) {
		Globals.appContext = context.getApplicationContext();
	}

	/** 0 为不显示通知 */
	public static void setNotificationMode(int mode) {
		IMConfigs.setNotificationFlag(mode);
	}

	public static void register(String userName, String password, BasicCallback callback) {
		callBack(callback);
	}

	/**
	 * The password is ignored here. JMessage checks it with its server and can report failure.
	 */
	public static void login(String userName, String password, BasicCallback callback) {
		myInfo = new UserInfo(userName);
		IMConfigs.setUserName(userName);
		callBack(callback);
	}

	/** 当前登录的用户, 未登录时为 null */
	public static UserInfo getMyInfo() {
		return myInfo;
	}

	/**
	 * The field is ignored and the whole object is replaced; JMessage updates only the named
	 * field.
	 */
	public static void updateMyInfo(UserInfo.Field field, UserInfo userInfo, BasicCallback callback) {
		myInfo = userInfo;
		callBack(callback);
	}

	public static Message createSingleTextMessage(String targetUserName, String text) {
		return new Message(targetUserName, text, myInfo);
	}

	public static void sendMessage(Message message) {
		synchronized (sentMessages) {
			List<Message> list = sentMessages.get(message.getTargetID());
			if (list == null) {
				list = new ArrayList<Message>();
				sentMessages.put(message.getTargetID(), list);
			}
			list.add(message);
		}
	}

	/** 发给某用户的消息 (测试用) */
	public static List<Message> getSentMessages(String targetUserName) {
		synchronized (sentMessages) {
			List<Message> list = sentMessages.get(targetUserName);
			return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
		}
	}

	/** 注册事件接收者: 其 public onEvent(事件类型) 方法接收事件 */
	public static void registerEventReceiver(Object receiver) {
		EventBus.getDefault().register(receiver);
	}

	/** 把事件交给所有有对应 onEvent 方法的接收者 (在调用线程) */
	public static void postEvent(Object event) {
		EventBus.getDefault().post(event);
	}

	private static void callBack(final BasicCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, "Success");
			}
		});
	}
}
