package com.dorvetro.ushow.util;

import de.greenrobot.event.EventBus;

/**
 * 事件总线工具，所有事件都经过默认的EventBus。订阅者以onEvent(事件类型)接收事件。
 */
public class EventBusUtils {

	/**
	 * 所有事件都实现这个接口
	 */
	public interface IEvent {
	}

	public static void register(Object subscriber) {
		EventBus.getDefault().register(subscriber);
	}

	public static void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	/**
	 * Delivered on the posting thread to every registered onEvent of the event's type.
	 */
	public static void post(IEvent event) {
		EventBus.getDefault().post(event);
	}
}
