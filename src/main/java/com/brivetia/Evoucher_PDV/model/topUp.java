/*
 * Holds one top-up as an id, a product id, an amount, a date, a status and a phone number. They
 * are filled by the six-argument constructor or through setters after the empty one. The
 * English-named accessors wrap the French-named fields.
 */
package com.brivetia.Evoucher_PDV.model;

public class topUp {

    Integer ID_TOPUP;
    Integer MONTANT;
    String DATE_TOPUP;
    String STATUT_TOPUP;
    Integer ID_PRODUIT;
    String NUM_TEL;


    public topUp() {
    }

    /**
     * The arguments run id, product id, amount, date, status, phone, which is not the field order.
     * The product id and amount are both Integers and the last three are Strings, so swapping any
     * of them still compiles.
     */
    public topUp(Integer iDTOPUP, Integer ID_produit,Integer montant, String DateTopup, String StatuTopup, String PhoneNumber) {
        ID_TOPUP = iDTOPUP;
        MONTANT = montant;
        DATE_TOPUP = DateTopup;
        STATUT_TOPUP = StatuTopup;
        ID_PRODUIT = ID_produit;
        NUM_TEL = PhoneNumber;
    }

    public Integer getIdProduct() { return ID_PRODUIT; }

    public  void setIdProduct(Integer ID_produit) { ID_PRODUIT= ID_produit; }

    public Integer getIdTopup() {
        return ID_TOPUP;
    }

    public void setIdTopup(Integer IdTopup) {
        ID_TOPUP = IdTopup;
    }

    public Integer getAmount() { return  MONTANT; }

    public void setAmount(Integer Montant) {
        MONTANT = Montant;
    }

    public String getDateTopup() {
        return DATE_TOPUP;
    }

    public void setDateTopup(String DateTopup) {
        DATE_TOPUP = DateTopup;
    }

    public String getStatuTopup() {
        return STATUT_TOPUP;
    }

    public void setStatuTopup(String StatuTopup) {
        STATUT_TOPUP = StatuTopup;
    }

    public String getPhoneNumber() {
        return NUM_TEL;
    }

    public void setPhoneNumber(String PhoneNumber) {
        NUM_TEL = PhoneNumber;
    }

}
