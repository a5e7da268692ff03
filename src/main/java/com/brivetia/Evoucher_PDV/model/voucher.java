/*
 * Holds one voucher's eight values: four Integer ids and four Strings for the two dates, the
 * serial number and the recharge code. They are filled by the eight-argument constructor or
 * through setters after the empty constructor.
 */
package com.brivetia.Evoucher_PDV.model;

public class voucher {

    Integer ID_VOUCHER;
    Integer ID_COMMANDE_TPE;
    Integer ID_IMPRESSION;
    Integer ID_PRODUIT;
    String DATE_DEXPIRATION;
    String NUMERO_DE_SERIE;
    String CODE_DE_RECHARGE;
    String DATE_IMPRESSION_V;


    /**
     * The empty constructor leaves every field null until the setters run.
     */
    public voucher() {
    }

    /**
     * The argument order differs from the field order: ID_VOUCHER, CODE_DE_RECHARGE,
     * NUMERO_DE_SERIE (parameter eMEI), DATE_DEXPIRATION, ID_PRODUIT, ID_IMPRESSION,
     * ID_COMMANDE_TPE, then DATE_IMPRESSION_V. The three leading Strings share a type, and so do
     * the three middle Integers, so a swap still compiles. For example, passing the serial number
     * second stores it as CODE_DE_RECHARGE.
     */
    public voucher(Integer iDVOUCHER, String cODEDERECHARGE, String eMEI, String dATEDEXPIRATION,
                   Integer iDPRODUIT,Integer id_impression, Integer iDCOMMANDETPE,String DATEIMPRESSION) {
        this.ID_VOUCHER = iDVOUCHER;
        this.ID_COMMANDE_TPE = iDCOMMANDETPE;
        this.ID_IMPRESSION = id_impression;
        this.ID_PRODUIT = iDPRODUIT;
        this.DATE_DEXPIRATION = dATEDEXPIRATION;
        this.NUMERO_DE_SERIE = eMEI;
        this.CODE_DE_RECHARGE = cODEDERECHARGE;
        this.DATE_IMPRESSION_V = DATEIMPRESSION;
    }

    public Integer getID_VOUCHER() {

        return ID_VOUCHER;
    }

    public String getCODE_DE_RECHARGE() {

        return CODE_DE_RECHARGE;
    }

    public String getNUMERO_DE_SERIE() {

        return NUMERO_DE_SERIE;
    }

    public String getDATE_DEXPIRATION() {

        return DATE_DEXPIRATION;
    }

    public Integer getID_COMMANDE_TPE() {

        return ID_COMMANDE_TPE;
    }

    public String getDATE_IMPRESSION_V() {
        return DATE_IMPRESSION_V;
    }

    public Integer getID_PRODUIT() {

        return ID_PRODUIT;
    }

    public Integer getID_IMPRESSION() { return ID_IMPRESSION; }

    public void setID_VOUCHER(Integer iDVOUCHER) {

        ID_VOUCHER = iDVOUCHER;
    }

    public void setCODE_DE_RECHARGE(String cODEDERECHARGE) {

        CODE_DE_RECHARGE = cODEDERECHARGE;
    }

    /**
     * The parameter is named eMEI, as in the constructor, but this setter writes NUMERO_DE_SERIE.
     */
    public void setNUMERO_DE_SERIE(String eMEI) {

        NUMERO_DE_SERIE = eMEI;
    }

    public void setDATE_DEXPIRATION(String dATEDEXPIRATION) {

        DATE_DEXPIRATION = dATEDEXPIRATION;
    }

    public void setID_COMMANDE_TPE(Integer iDCOMMANDETPE) {

        ID_COMMANDE_TPE = iDCOMMANDETPE;
    }

    public void setDATE_IMPRESSION_V(String DATE_IMPRESSION) {

        DATE_IMPRESSION_V = DATE_IMPRESSION;
    }

    public void setID_PRODUIT(Integer iDPRODUIT) {

        ID_PRODUIT = iDPRODUIT;
    }

    public void setID_IMPRESSION(Integer id_Impression) {

        ID_IMPRESSION = id_Impression;
    }
}
