/*
 * A discounted offer with its store product id, discount and prices.
 */
package com.lanravio.service.data.bean.reponse;

public class LowLimitOffer {
    public String offerIdForGP;
    public int discount;
    public String originalPrice;
    public String oldPrice;
}
