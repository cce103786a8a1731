/*
 * Holds a payment result as twelve text fields, each behind a getter and setter that store and
 * return the value unchanged; PaymentState extends this class with the order's own fields.
 */
package com.sdk.commplatform.entry;

/**
 * The result of a payment made with UniPayExt.
 */
public class PayResult {

    /**
     * All three charge amounts are strings, so nothing here checks how chargeAmountIncVAT relates
     * to chargeAmountExclVAT, and any arithmetic on them needs parsing first.
     */
    private String chargeAmount;
    private String chargeAmountExclVAT;
    private String chargeAmountIncVAT;
    private String consumeStreamId;
    private String country;
    private String currency;
    /**
     * isTest is text, not a boolean, so callers must compare strings, and a value never set reads
     * back as null rather than false.
     */
    private String isTest;
    private String note;
    private String payChannel;
    private String share;
    /**
     * tradeStatus is also plain text with no fixed set of values in this class, so callers have to
     * match it as a string.
     */
    private String tradeStatus;
    /**
     * uin is a string, the same type that getLoginUin returns.
     */
    private String uin;

    public String getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(String chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public String getChargeAmountExclVAT() {
        return chargeAmountExclVAT;
    }

    public void setChargeAmountExclVAT(String chargeAmountExclVAT) {
        this.chargeAmountExclVAT = chargeAmountExclVAT;
    }

    public String getChargeAmountIncVAT() {
        return chargeAmountIncVAT;
    }

    public void setChargeAmountIncVAT(String chargeAmountIncVAT) {
        this.chargeAmountIncVAT = chargeAmountIncVAT;
    }

    public String getConsumeStreamId() {
        return consumeStreamId;
    }

    public void setConsumeStreamId(String consumeStreamId) {
        this.consumeStreamId = consumeStreamId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getIsTest() {
        return isTest;
    }

    public void setIsTest(String isTest) {
        this.isTest = isTest;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }
}
