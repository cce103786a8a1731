/*
 * Holds the profile in public mutable fields; the int VIP fields read 0 until set.
 */
package com.sdk.commplatform.entry;

/**
 * The player's profile.
 */
public class UserProfile {

    public String accountName;
    public String nickName;
    public String portrait;
    public String uid;
    public String vipPkgName;
    public int vipStatus;
    public int vipType;
}
