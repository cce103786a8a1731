package com.elrotec.plugable.api.game.model;

/**
 * A subscription bundle offered to the player.
 */
public class BundleInfo {

    public String bundleId;
    public String bundleName;
    public String desc;
    /**
     * These are arrays, so one bundle can carry several prices and several products.
     */
    public Price[] price;
    public ProductInfo[] product;
}
