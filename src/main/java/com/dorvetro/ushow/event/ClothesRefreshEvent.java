/*
 * Event for changed clothes; the no-argument form leaves clothes null, so subscribers must handle
 * a refresh with no specific item.
 */
package com.dorvetro.ushow.event;

import com.dorvetro.ushow.bean.Clothes;
import com.dorvetro.ushow.util.EventBusUtils;

public class ClothesRefreshEvent implements EventBusUtils.IEvent {

    public Clothes clothes;

    public ClothesRefreshEvent() {
    }

    public ClothesRefreshEvent(Clothes clothes) {
        this.clothes = clothes;
    }
}
