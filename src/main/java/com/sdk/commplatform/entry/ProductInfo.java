/*
 * Holds a bundle product in public mutable fields; both prices are strings, so no comparison or
 * arithmetic on them happens here.
 */
package com.sdk.commplatform.entry;

/**
 * A product inside a bundle.
 */
public class ProductInfo {

    public String cateId;
    public String checkSum;
    public String desc;
    public String orignPrice;
    public String picUrl;
    public String productName;
    public String salePrice;
    public String unit;
    public String payDesc;
    public String productId;
}
