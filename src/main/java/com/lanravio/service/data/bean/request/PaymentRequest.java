package com.lanravio.service.data.bean.request;

/**
 * A purchase reported to the backend; data and signature come from Google Play.
 */
public class PaymentRequest {
    public String env;
    public String offerId;
    public BuyViewRequest buyRequest;
    public String data;
    public String signature;

    public PaymentRequest(String env, String offerId, BuyViewRequest buyRequest) {
        this.env = env;
        this.offerId = offerId;
        this.buyRequest = buyRequest;
    }
}
