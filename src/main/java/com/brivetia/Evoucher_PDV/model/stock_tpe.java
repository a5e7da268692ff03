/*
 * Holds one stock record of three Integers: a stock id, a product id and an amount, set by the
 * constructor or by setters after the empty constructor.
 */
package com.brivetia.Evoucher_PDV.model;

public class stock_tpe {

    Integer ID_STOCK_TPE;
    Integer ID_PRODUIT;
    Integer STOCK_AMOUNT;

    public stock_tpe(Integer ID_STOCK_TPE, Integer ID_PRODUIT, Integer STOCK_AMOUNT) {
        this.ID_STOCK_TPE = ID_STOCK_TPE;
        this.ID_PRODUIT = ID_PRODUIT;
        this.STOCK_AMOUNT = STOCK_AMOUNT;
    }

    /**
     * The empty constructor leaves all three values null, so unboxing getSTOCK_AMOUNT into an int
     * before a setter runs throws NullPointerException.
     */
    public stock_tpe() {
    }

    public Integer getID_STOCK_TPE() {
        return ID_STOCK_TPE;
    }

    public Integer getID_PRODUIT() {
        return ID_PRODUIT;
    }

    public Integer getSTOCK_AMOUNT() {
        return STOCK_AMOUNT;
    }

    public void setID_STOCK_TPE(Integer ID_STOCK_TPE) {
        this.ID_STOCK_TPE = ID_STOCK_TPE;
    }

    public void setID_PRODUIT(Integer ID_PRODUIT) {
        this.ID_PRODUIT = ID_PRODUIT;
    }

    public void setSTOCK_AMOUNT(Integer STOCK_AMOUNT) {
        this.STOCK_AMOUNT = STOCK_AMOUNT;
    }
}
