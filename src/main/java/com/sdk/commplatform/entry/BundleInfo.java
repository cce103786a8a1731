package com.sdk.commplatform.entry;

/**
 * A subscription bundle offered to the player.
 */
public class BundleInfo {

    public String bundleId;
    public String bundleName;
    public String desc;
    /**
     * These are plain arrays that stay null when unset, so check before looping.
     */
    public Price[] price;
    public ProductInfo[] product;
}
