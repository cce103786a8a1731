package com.elrotec.plugable.api.game.model;

import java.util.List;

/**
 * One page of the player's gifts.
 */
public class MyGiftList<T> {

    /**
     * Counts all pages, so it can exceed the size of giftList.
     */
    public int totalCount;
    public List<T> giftList;
}
