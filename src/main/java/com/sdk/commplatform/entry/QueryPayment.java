/*
 * Holds the pair, thirdAppId and tradeNo, that queryPayment takes to pick one payment; both start
 * null and the setters store values unchecked.
 */
package com.sdk.commplatform.entry;

/**
 * Names the payment that queryPayment asks about.
 */
public class QueryPayment {

    private String thirdAppId;
    private String tradeNo;

    public String getThirdAppId() {
        return thirdAppId;
    }

    public void setThirdAppId(String thirdAppId) {
        this.thirdAppId = thirdAppId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
