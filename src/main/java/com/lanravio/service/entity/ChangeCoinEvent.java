package com.lanravio.service.entity;

import com.lanravio.service.data.bean.reponse.AppSettings;

/**
 * Posted on EventBus when new settings carry the coin balance; the account page animates a gain.
 */
public class ChangeCoinEvent {
    public final String event;
    public final AppSettings appSettings;
    public final boolean fromPurchase;

    public ChangeCoinEvent(String event, AppSettings appSettings, boolean fromPurchase) {
        this.event = event;
        this.appSettings = appSettings;
        this.fromPurchase = fromPurchase;
    }
}
