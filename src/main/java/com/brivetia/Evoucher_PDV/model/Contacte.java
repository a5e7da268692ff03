/*
 * Holder for one contact with up to three phone numbers, set only through the constructor and read
 * through getters with no setters. The phone getters use a lowercase "get" prefix, so callers must
 * use those exact names.
 */
package com.brivetia.Evoucher_PDV.model;

/**
 * Row of the contactes table: id_contacte, name_contacte, phone1..3_contacte. Phones are kept
 * as stored ("06 12 34 56 78", or "" when absent).
 */
public class Contacte {
    /**
     * Integer rather than int, so it can hold null.
     */
    Integer idContacte;
    String contacteName;
    String phone1;
    String phone2;
    String phone3;

    public Contacte(Integer idContacte, String contacteName, String phone1, String phone2, String phone3) {
        this.idContacte = idContacte;
        this.contacteName = contacteName;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.phone3 = phone3;
    }

    public Integer getIdContacte() {
        return idContacte;
    }

    public String getContacteName() {
        return contacteName;
    }

    public String getphone1() {
        return phone1;
    }

    public String getphone2() {
        return phone2;
    }

    public String getphone3() {
        return phone3;
    }
}
