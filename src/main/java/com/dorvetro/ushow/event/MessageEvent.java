package com.dorvetro.ushow.event;

import com.dorvetro.ushow.util.EventBusUtils;

public class MessageEvent implements EventBusUtils.IEvent {

    public static final int EVENT_CLEAR = 0;
    public static final int EVENT_SHOW = 1;
    public static final int EVENT_SHOW_COUNT = 2;
    public static final int EVENT_CLEAR_COUNT = 3;

    public int e;
    public int count;

    /**
     * count stays 0 with this form. e is not checked against the EVENT_ constants.
     */
    public MessageEvent(int e) {
        this.e = e;
    }

    public MessageEvent(int e, int count) {
        this.e = e;
        this.count = count;
    }

}
