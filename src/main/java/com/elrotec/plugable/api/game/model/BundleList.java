package com.elrotec.plugable.api.game.model;

import java.util.List;

/**
 * One page of bundles; totalCount is the count over all pages.
 */
public class BundleList<T> {

    /**
     * Counts all pages, so it can exceed the size of bundleList.
     */
    public int totalCount;
    public List<T> bundleList;
}
