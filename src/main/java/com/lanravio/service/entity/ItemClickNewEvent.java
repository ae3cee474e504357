package com.lanravio.service.entity;

import com.lanravio.service.data.bean.reponse.Offer;

/**
 * An offer tapped on the offers page, for the main screen to open.
 */
public class ItemClickNewEvent {
    public Offer offer;
    public String type;
    public String extra;

    public ItemClickNewEvent(Offer offer, String type, String extra) {
        this.offer = offer;
        this.type = type;
        this.extra = extra;
    }
}
