/*
 * Holds one impression record: its id, a voucher count, a product id, a date string, start and end
 * voucher ids, a status code and an initial voucher count. NB_VOUCHER and NB_VOUCHER_INIT are
 * separate fields, and nothing here keeps them in step, so changing one leaves the other as it
 * was. Json_Impression reads ID_IMPRESSION, NB_VOUCHER, ID_produit and DATE_IMP, and its
 * toJSONs_Array rewrites DATE_IMP through setDATE_IMP.
 */
package com.brivetia.Evoucher_PDV.model;

public class impression {
    Integer ID_IMPRESSION, NB_VOUCHER, ID_produit;
    String DATE_IMP;
    Integer ID_VOUCHER_DEBUT, ID_VOUCHER_FIN;
    Integer STATUT_IMP;
    Integer NB_VOUCHER_INIT;

    public Integer getID_produit() {
        return ID_produit;
    }

    public void setID_produit(Integer ID_produit) {
        this.ID_produit = ID_produit;
    }

    /**
     * The eighth argument, Init_vouchers, is stored as NB_VOUCHER_INIT. No range is checked, so a
     * start id of 100 with an end id of 90 is accepted as given.
     */
    public impression(Integer ID_IMPRESSION, Integer NB_VOUCHER, Integer ID_produit, String DATE_IMP, Integer ID_VOUCHER_DEBUT, Integer ID_VOUCHER_FIN, Integer STATUT_IMP, Integer Init_vouchers) {
        this.ID_IMPRESSION = ID_IMPRESSION;
        this.NB_VOUCHER = NB_VOUCHER;
        this.ID_produit = ID_produit;
        this.DATE_IMP = DATE_IMP;
        this.ID_VOUCHER_DEBUT = ID_VOUCHER_DEBUT;
        this.ID_VOUCHER_FIN = ID_VOUCHER_FIN;
        this.STATUT_IMP = STATUT_IMP;
        NB_VOUCHER_INIT = Init_vouchers;
    }

    public Integer getNB_VOUCHER_INIT() {
        return NB_VOUCHER_INIT;
    }

    public void setNB_VOUCHER_INIT(Integer NB_VOUCHER_INIT) {
        this.NB_VOUCHER_INIT = NB_VOUCHER_INIT;
    }

    public Integer getID_IMPRESSION() {
        return ID_IMPRESSION;
    }

    public void setID_IMPRESSION(Integer ID_IMPRESSION) {
        this.ID_IMPRESSION = ID_IMPRESSION;
    }

    public Integer getNB_VOUCHER() {
        return NB_VOUCHER;
    }

    public void setNB_VOUCHER(Integer NB_VOUCHER) {
        this.NB_VOUCHER = NB_VOUCHER;
    }


    public String getDATE_IMP() {
        return DATE_IMP;
    }

    public void setDATE_IMP(String DATE_IMP) {
        this.DATE_IMP = DATE_IMP;
    }

    public Integer getID_VOUCHER_DEBUT() {
        return ID_VOUCHER_DEBUT;
    }

    public void setID_VOUCHER_DEBUT(Integer ID_VOUCHER_DEBUT) {
        this.ID_VOUCHER_DEBUT = ID_VOUCHER_DEBUT;
    }

    public Integer getID_VOUCHER_FIN() {
        return ID_VOUCHER_FIN;
    }

    public void setID_VOUCHER_FIN(Integer ID_VOUCHER_FIN) {
        this.ID_VOUCHER_FIN = ID_VOUCHER_FIN;
    }

    public Integer getSTATUT_IMP() {
        return STATUT_IMP;
    }

    public void setSTATUT_IMP(Integer STATUT_IMP) {
        this.STATUT_IMP = STATUT_IMP;
    }
}
