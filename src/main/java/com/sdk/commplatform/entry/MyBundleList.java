package com.sdk.commplatform.entry;

import java.util.List;

/**
 * One page of the player's bundles.
 */
public class MyBundleList<T> {

    public int totalCount;
    /**
     * May hold fewer entries than totalCount when more pages exist.
     */
    public List<T> bundleList;
}
