/*
 * Holds one settings record of an int id and four Strings, all given together by the only
 * constructor and then read or replaced field by field.
 */
package com.brivetia.Evoucher_PDV.model;

public class setting {
/**
 * As a primitive int, the id can never be null, unlike the Integer ids in the other model classes.
 */
int id;

String ipadresse,nameprinter;

String var1,var2;

    public String getVar2() {
        return var2;
    }

    public void setVar2(String var2) {
        this.var2 = var2;
    }

    /**
     * The constructor takes var1 and then var2 after the printer name, and since all four are
     * Strings a swapped argument still compiles.
     */
    public setting(int id, String ipadresse, String nameprinter, String var1,String var2) {
        this.id = id;
        this.ipadresse = ipadresse;
        this.nameprinter = nameprinter;
        this.var1 = var1;
        this.var2=var2;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIpadresse() {
        return ipadresse;
    }

    public void setIpadresse(String ipadresse) {
        this.ipadresse = ipadresse;
    }

    public String getNameprinter() {
        return nameprinter;
    }

    public void setNameprinter(String nameprinter) {
        this.nameprinter = nameprinter;
    }

    public String getVar1() {
        return var1;
    }

    public void setVar1(String var1) {
        this.var1 = var1;
    }
}
