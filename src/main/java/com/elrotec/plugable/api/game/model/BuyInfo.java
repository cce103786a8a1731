/*
 * Holds one order as get/set pairs with no checks. Null strings, a zero or negative count and any
 * price are stored as given.
 */
package com.elrotec.plugable.api.game.model;

/**
 * An order the game asks to pay for.
 */
public class BuyInfo {

    private String serial;
    private String productId;
    private String productName;
    /**
     * A double, like the REAL price column of the order table. A price such as 0.99 is held as the
     * nearest binary value, not exactly.
     */
    private double productPrice;
    /**
     * Kept beside productPrice; nothing in this class relates the two prices.
     */
    private double productOrginalPrice;
    /**
     * An int with no bound in this class; a count of 0 or below is accepted as is.
     */
    private int count;
    private String payDescription;
    private String description;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public double getProductOrginalPrice() {
        return productOrginalPrice;
    }

    public void setProductOrginalPrice(double productOrginalPrice) {
        this.productOrginalPrice = productOrginalPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPayDescription() {
        return payDescription;
    }

    public void setPayDescription(String payDescription) {
        this.payDescription = payDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
