/*
 * Holds one session as a session id, a user id and start and end dates. All four are supplied
 * together by the only constructor, with no empty constructor, and are then read or replaced
 * through one getter and setter per field.
 */
package com.brivetia.Evoucher_PDV.model;

public class session {

    Integer ID_SESSION;
    Integer ID_USER;
    /**
     * Both dates stay as raw Strings with no parsing, so nothing ensures DATE_FIN is later than
     * DATE_DEBUT or is non-null.
     */
    String DATE_DEBUT;
    String DATE_FIN;

    public session(Integer ID_SESSION, Integer ID_USER, String DATE_DEBUT, String DATE_FIN) {
        this.ID_SESSION = ID_SESSION;
        this.ID_USER = ID_USER;
        this.DATE_DEBUT = DATE_DEBUT;
        this.DATE_FIN = DATE_FIN;
    }

    public Integer getID_SESSION() {
        return ID_SESSION;
    }

    public void setID_SESSION(Integer ID_SESSION) {
        this.ID_SESSION = ID_SESSION;
    }

    public Integer getID_USER() {
        return ID_USER;
    }

    public void setID_USER(Integer ID_USER) {
        this.ID_USER = ID_USER;
    }

    public String getDATE_DEBUT() {
        return DATE_DEBUT;
    }

    public void setDATE_DEBUT(String DATE_DEBUT) {
        this.DATE_DEBUT = DATE_DEBUT;
    }

    public String getDATE_FIN() {
        return DATE_FIN;
    }

    public void setDATE_FIN(String DATE_FIN) {
        this.DATE_FIN = DATE_FIN;
    }
}
