package com.elrotec.plugable.api.game.model;

/**
 * One price of a bundle.
 */
public class Price {

    /**
     * autoRenew and chargeMode are plain ints with no range check here.
     */
    public int autoRenew;
    public int chargeMode;
    public String currency;
    public String price;
    public String priceObjId;
}
