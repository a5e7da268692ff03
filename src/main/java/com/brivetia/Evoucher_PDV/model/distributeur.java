/*
 * Holds a distributor id, a name and a message string. MESSAGE starts with the initializer
 * "message", but the only constructor always overwrites it with its argument, even when that
 * argument is null, so the initial text never survives construction.
 */
package com.brivetia.Evoucher_PDV.model;

public class distributeur {
    Integer ID_DISTRIBUTEUR;
    String NOM_DISTRIBUTEUR;
    String MESSAGE="message";


    public distributeur(Integer ID_DISTRIBUTEUR, String NOM_DISTRIBUTEUR,String message) {
        this.ID_DISTRIBUTEUR = ID_DISTRIBUTEUR;
        this.NOM_DISTRIBUTEUR = NOM_DISTRIBUTEUR;
        this.MESSAGE=message;
    }

    public Integer getID_DISTRIBUTEUR() {
        return ID_DISTRIBUTEUR;
    }

    public void setID_DISTRIBUTEUR(Integer ID_DISTRIBUTEUR) {
        this.ID_DISTRIBUTEUR = ID_DISTRIBUTEUR;
    }

    public String getNOM_DISTRIBUTEUR() {
        return NOM_DISTRIBUTEUR;
    }

    public void setNOM_DISTRIBUTEUR(String NOM_DISTRIBUTEUR) {
        this.NOM_DISTRIBUTEUR = NOM_DISTRIBUTEUR;
    }

    public String getMESSAGE() {
        return MESSAGE;
    }

    public void setMESSAGE(String MESSAGE) {
        this.MESSAGE = MESSAGE;
    }
}
