/*
 * Event with no payload; subscribers act on its type alone.
 */
package com.dorvetro.ushow.event;

import com.dorvetro.ushow.util.EventBusUtils;

public class FinshEvent implements EventBusUtils.IEvent {

    public FinshEvent() {

    }

}
