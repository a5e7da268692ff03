/*
 * Links an ID_IMP_TELE record to an ID_IMPRESSION and a status. Here STATUT_IMP is a String, while
 * impression stores STATUT_IMP as an Integer, so moving a value between the two needs an explicit
 * conversion.
 */
package com.brivetia.Evoucher_PDV.model;

public class impression_telecollecte {
    Integer ID_IMP_TELE, ID_IMPRESSION;
    String STATUT_IMP;


    public impression_telecollecte(Integer ID_IMP_TELE, Integer ID_IMPRESSION, String STATUT_IMP) {
        this.ID_IMP_TELE = ID_IMP_TELE;
        this.ID_IMPRESSION = ID_IMPRESSION;
        this.STATUT_IMP = STATUT_IMP;
    }

    public Integer getID_IMP_TELE() {
        return ID_IMP_TELE;
    }

    public void setID_IMP_TELE(Integer ID_IMP_TELE) {
        this.ID_IMP_TELE = ID_IMP_TELE;
    }

    public Integer getID_IMPRESSION() {
        return ID_IMPRESSION;
    }

    public void setID_IMPRESSION(Integer ID_IMPRESSION) {
        this.ID_IMPRESSION = ID_IMPRESSION;
    }

    public String getSTATUT_IMP() {
        return STATUT_IMP;
    }

    public void setSTATUT_IMP(String STATUT_IMP) {
        this.STATUT_IMP = STATUT_IMP;
    }
}
