/*
 * Holds one payment request as eleven string fields, each behind a getter and setter that store
 * and return the value with no checks, copying or defaults, so a field never set reads back as
 * null. The same eleven fields appear in com.sdk.commplatform.entry.Payment, so a field added to
 * one class has to be added to the other for values to be carried across name by name.
 */
package com.elrotec.plugable.api.game.model;

/**
 * A payment request for UniPayExt.
 */
public class Payment {

    /**
     * The amount is text, not a number, so nothing here rounds, parses or validates it; it reads
     * back in whatever format the caller stored.
     */
    private String amount;
    private String currency;
    private String desc;
    private String note;
    private String notifyURL;
    private String productId;
    private String subject;
    private String thirdAppId;
    private String thirdAppName;
    private String thirdAppPkgname;
    /**
     * tradeNo and thirdAppId are also the two fields of QueryPayment, which names one payment to
     * look up.
     */
    private String tradeNo;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNotifyURL() {
        return notifyURL;
    }

    public void setNotifyURL(String notifyURL) {
        this.notifyURL = notifyURL;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public String getThirdAppName() {
        return thirdAppName;
    }

    public void setThirdAppName(String thirdAppName) {
        this.thirdAppName = thirdAppName;
    }

    public String getThirdAppPkgname() {
        return thirdAppPkgname;
    }

    public void setThirdAppPkgname(String thirdAppPkgname) {
        this.thirdAppPkgname = thirdAppPkgname;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    /**
     * Setters take null and empty strings alike, since nothing here checks them.
     */
    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
