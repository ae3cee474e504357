/*
 * The purchase target sent inside PaymentRequest.buyRequest: the offer, the app and tab names, and
 * the media and user the purchase applies to.
 */
package com.lanravio.service.data.bean.request;

public class BuyViewRequest {
    public String offerId;
    public String appName;
    public String tabName;
    public String mediaId;
    public String userName;

    public BuyViewRequest(String offerId, String appName, String tabName, String mediaId, String userName) {
        this.offerId = offerId;
        this.appName = appName;
        this.tabName = tabName;
        this.mediaId = mediaId;
        this.userName = userName;
    }
}
