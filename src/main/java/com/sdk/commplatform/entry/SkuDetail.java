package com.sdk.commplatform.entry;

/**
 * A product as the store lists it.
 */
public class SkuDetail {

    public String description;
    public String price;
    /**
     * A whole number, unlike price, which is kept as text.
     */
    public long price_amount;
    public String price_currency_code;
    public String productId;
    public String title;
}
