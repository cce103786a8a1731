package com.elrotec.plugable.api.game.model;

/**
 * The outcome of one order, looked up by its serial.
 */
public class PayResultInfo {

    /**
     * Fields left unset stay null, 0 or false, so false may also mean nothing was filled in.
     */
    public boolean isSuccess;
    public String orderSerial;
    public String goodsId;
    public String goodsName;
    public int goodsCount;
    public String payDescription;
}
