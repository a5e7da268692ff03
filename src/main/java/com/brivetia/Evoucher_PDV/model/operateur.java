/*
 * Holds an operator id and name. The no-argument constructor leaves both null, and the
 * two-argument one sets both. The id field and its accessors are spelled ID_OPRATEUR, so callers
 * must use that exact spelling.
 */
package com.brivetia.Evoucher_PDV.model;

public class operateur {
    Integer ID_OPRATEUR;
    String NOM_OPERATEUR;

    public operateur() {
    }

    public operateur(Integer ID_OPRATEUR, String NOM_OPERATEUR) {
        this.ID_OPRATEUR = ID_OPRATEUR;
        this.NOM_OPERATEUR = NOM_OPERATEUR;
    }

    public Integer getID_OPRATEUR() {
        return ID_OPRATEUR;
    }

    public void setID_OPRATEUR(Integer ID_OPRATEUR) {
        this.ID_OPRATEUR = ID_OPRATEUR;
    }

    public String getNOM_OPERATEUR() {
        return NOM_OPERATEUR;
    }

    public void setNOM_OPERATEUR(String NOM_OPERATEUR) {
        this.NOM_OPERATEUR = NOM_OPERATEUR;
    }
}
