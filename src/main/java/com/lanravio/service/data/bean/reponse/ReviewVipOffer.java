/*
 * A VIP offer listed in AppSettings.vipOffers, Serializable like the AppSettings that holds it.
 */
package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

public class ReviewVipOffer implements Serializable {
    public String offerId;
    public String type;
    public int discount;
    public int month;
    public String everyMonthPrice;
    public String iap;
}
