/*
 * Plain public fields with no accessors, so callers read and write them directly without checks.
 */
package com.elrotec.plugable.api.game.model;

/**
 * A gift the player holds.
 */
public class MyGiftInfo {

    public String briefDesc;
    public String detailDesc;
    public long expireTime;
    public String giftId;
    public String giftName;
    public int percent;
    public String propertyId;
    public int type;
    public long validTime;
}
