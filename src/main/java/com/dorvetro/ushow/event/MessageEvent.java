package com.dorvetro.ushow.event;

import com.dorvetro.ushow.util.EventBusUtils;

public class MessageEvent implements EventBusUtils.IEvent {

    public static final int EVENT_CLEAR = 0;
    public static final int EVENT_SHOW = 1;
    public static final int EVENT_SHOW_COUNT = 2;
    public static final int EVENT_CLEAR_COUNT = 3;

    public int type;
    public int count;

    /**
     * count stays 0 with this form. type is not checked against the EVENT_ constants.
     */
    public MessageEvent(int type) {
        this.type = type;
    }

    public MessageEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }

}
