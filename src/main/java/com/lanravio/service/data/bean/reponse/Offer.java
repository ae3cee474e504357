/*
 * One purchasable offer as parsed from the offers reply: its ids, type and platform, display
 * prices, discounts and the count of each item it buys.
 */
package com.lanravio.service.data.bean.reponse;

public class Offer {
    public String offerId;
    public String offerIdForGP;
    public String type;
    public String platform;
    public String actionUrl;
    public String iap;
    public String originalPrice;
    public String oldPrice;
    public int discount;
    public int vipDisCount;
    public int cycle;
    public int buyFollow;
    public int buyLike;
    public int buyView;
    public int buyComment;
    public int buyCoin;
}
