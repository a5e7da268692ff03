/*
 * Holder for one user row: four values set in the constructor and read through getters, with no
 * setters.
 */
package com.brivetia.Evoucher_PDV.model;

/**
 * Row of the user table: id_user, username, password, type_user.
 */
public class user {
    /**
     * Fields have package access, so other classes in the model package can read or change them
     * directly.
     */
    Integer ID_USER;
    String USERNAME;
    String PASSWORD;
    String TYPE_USR;

    public user(Integer ID_USER, String USERNAME, String PASSWORD, String TYPE_USR) {
        this.ID_USER = ID_USER;
        this.USERNAME = USERNAME;
        this.PASSWORD = PASSWORD;
        this.TYPE_USR = TYPE_USR;
    }

    public Integer getID_USER() {
        return ID_USER;
    }

    public String getUSERNAME() {
        return USERNAME;
    }

    public String getPASSWORD() {
        return PASSWORD;
    }

    public String getTYPE_USR() {
        return TYPE_USR;
    }
}
