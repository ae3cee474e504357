/*
 * Parsed from the offers reply. Each OfferItem carries its first and second tab names, a
 * description, the offers, the banner offers and the LowLimitOffer for its dialog.
 */
package com.lanravio.service.data.bean.reponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers page data: one OfferItem per tab.
 */
public class OffersNew {
    public String appName;
    public ArrayList<String> introList;
    public List<OfferItem> items;

    public static class OfferItem {
        public String firstTabName;
        public String secondTabName;
        public String description;
        public List<Offer> newItems;
        public List<Offer> limitBannerGroup;
        public LowLimitOffer lowLimitDialog;
    }
}
