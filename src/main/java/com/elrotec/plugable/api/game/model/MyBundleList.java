package com.elrotec.plugable.api.game.model;

import java.util.List;

/**
 * One page of the player's bundles.
 */
public class MyBundleList<T> {

    /**
     * Counts all pages, so it can exceed the size of bundleList.
     */
    public int totalCount;
    public List<T> bundleList;
}
