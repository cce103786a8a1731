/*
 * Carries a sign-in result as get/set pairs. No setter checks or converts, so unset fields stay
 * null, 0 or 0L.
 */
package com.elrotec.plugable.api.game.model;

import android.os.Bundle;

/**
 * What a sign-in gives back.
 */
public class LoginInfo {

    private String account;
    private long expires;
    /**
     * getMbundle returns the stored Bundle itself, so changes a caller makes to it show in this
     * object.
     */
    private Bundle mbundle;
    private String token;
    private String userId;
    private String vipPkgName;
    private int vipStatus;
    /**
     * vipStatus and vipType are plain ints set and read unchanged; this class gives their values
     * no fixed range.
     */
    private int vipType;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public Bundle getMbundle() {
        return mbundle;
    }

    public void setMbundle(Bundle mbundle) {
        this.mbundle = mbundle;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVipPkgName() {
        return vipPkgName;
    }

    public void setVipPkgName(String vipPkgName) {
        this.vipPkgName = vipPkgName;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
}
