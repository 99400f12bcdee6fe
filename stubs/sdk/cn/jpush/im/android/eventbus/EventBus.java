/*
 * Stand-in for the JMessage IM SDK (cn.jpush.im), which is not on a public registry:
 * its event bus. A subscriber is any object with a public onEvent(EventType) method; post delivers on the
 * posting thread. JMessageClient.registerEventReceiver registers here.
 */
package cn.jpush.im.android.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

	private static final EventBus DEFAULT = new EventBus();

	private final List<Object> subscribers = new ArrayList<Object>();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public void register(Object subscriber) {
		synchronized (subscribers) {
			subscribers.add(subscriber);
		}
	}

	public boolean hasSubscriberForEvent(Class<?> eventClass) {
		for (Object subscriber : copy()) {
			if (onEvent(subscriber, eventClass) != null) {
				return true;
			}
		}
		return false;
	}

	/** 交给所有有对应 onEvent 方法的订阅者 */
	public void post(Object event) {
		for (Object subscriber : copy()) {
			Method method = onEvent(subscriber, event.getClass());
			if (method != null) {
				try {
					method.invoke(subscriber, event);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	private List<Object> copy() {
		synchronized (subscribers) {
			return new ArrayList<Object>(subscribers);
		}
	}

	private static Method onEvent(Object subscriber, Class<?> eventClass) {
		try {
			return subscriber.getClass().getMethod("onEvent", eventClass);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
