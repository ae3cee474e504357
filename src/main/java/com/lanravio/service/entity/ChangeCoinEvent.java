package com.lanravio.service.entity;

import com.lanravio.service.data.bean.reponse.AppSettings;

/**
 * Posted on the EventBus when new settings (and with them the coin balance) arrive.
 */
public class ChangeCoinEvent {
    public String event;
    public AppSettings appSettings;
    public boolean refresh;

    public ChangeCoinEvent(String event, AppSettings appSettings, boolean refresh) {
        this.event = event;
        this.appSettings = appSettings;
        this.refresh = refresh;
    }
}
