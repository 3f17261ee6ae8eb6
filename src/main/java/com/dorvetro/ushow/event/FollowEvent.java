/*
 * Event carrying a user id and an integer follow status, the same kind of value User.setFollow
 * takes.
 */
package com.dorvetro.ushow.event;

import com.dorvetro.ushow.util.EventBusUtils;

public class FollowEvent implements EventBusUtils.IEvent {

    public int uid;
    public int status;

    public FollowEvent(int uid, int status) {
        this.uid = uid;
        this.status = status;
    }
}
