/*
 * Event requesting a refresh of outfit data; type stays 0 unless the constructor that takes an int
 * is used.
 */
package com.dorvetro.ushow.event;

import com.dorvetro.ushow.util.EventBusUtils;

public class CollocationRefreshEvent implements EventBusUtils.IEvent {

    public int type = 0;

    public CollocationRefreshEvent() {

    }

    public CollocationRefreshEvent(int type) {
        this.type = type;
    }
}
