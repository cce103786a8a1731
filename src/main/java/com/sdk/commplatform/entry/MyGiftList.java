package com.sdk.commplatform.entry;

import java.util.List;

/**
 * One page of the player's gifts.
 */
public class MyGiftList<T> {

    public int totalCount;
    /**
     * One page only; totalCount may be larger than this list's size.
     */
    public List<T> giftList;
}
