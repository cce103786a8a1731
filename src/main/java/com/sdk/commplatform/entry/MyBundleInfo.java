package com.sdk.commplatform.entry;

/**
 * A bundle the player has subscribed to, with the subscription's state and times.
 */
public class MyBundleInfo {

    public BundleInfo bundleInfo;
    public int status;
    /**
     * The three times are longs with no unit fixed here; each reads 0 when unset.
     */
    public long subExpireTime;
    public long subTime;
    public long unSubTime;
}
