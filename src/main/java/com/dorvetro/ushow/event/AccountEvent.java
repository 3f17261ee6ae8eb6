/*
 * Event-bus message that hands an Account to subscribers through EventBusUtils.IEvent.
 */
package com.dorvetro.ushow.event;

import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.util.EventBusUtils;

public class AccountEvent implements EventBusUtils.IEvent {

    public Account account;

    public AccountEvent(Account account) {
        this.account = account;
    }

}
