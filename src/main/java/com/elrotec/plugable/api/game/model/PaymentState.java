/*
 * Adds six order fields to what it inherits from PayResult, each a string behind a plain getter
 * and setter; any field not set stays null.
 */
package com.elrotec.plugable.api.game.model;

/**
 * The state of a payment: the PayResult fields plus the order it was made for.
 */
public class PaymentState extends PayResult {

    /**
     * The amount is text, like Payment's amount, so it comes back in the same format it was stored
     * in.
     */
    private String amount;
    private String desc;
    /**
     * goodsID holds what Payment calls productId, so code that copies between the two must map the
     * names by hand.
     */
    private String goodsID;
    private String subject;
    private String thirdAppId;
    /**
     * thirdAppId and tradeNo match the two fields of QueryPayment.
     */
    private String tradeNo;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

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
