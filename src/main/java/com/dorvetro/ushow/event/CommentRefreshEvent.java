/*
 * Event with no payload; its arrival alone tells subscribers to refresh comments.
 */
package com.dorvetro.ushow.event;

import com.dorvetro.ushow.util.EventBusUtils;

public class CommentRefreshEvent implements EventBusUtils.IEvent {

    public CommentRefreshEvent() {

    }

}
