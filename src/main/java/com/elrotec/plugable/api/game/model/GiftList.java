package com.elrotec.plugable.api.game.model;

import java.util.List;

/**
 * One page of gifts; totalCount is the count over all pages.
 */
public class GiftList<T> {

    /**
     * Counts all pages, so it can exceed the size of giftList.
     */
    public int totalCount;
    public List<T> giftList;
}
