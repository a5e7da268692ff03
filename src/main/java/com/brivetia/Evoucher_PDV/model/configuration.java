/*
 * Holds one configuration record: terminal and merchant ids, two DNS, IP and port entries as
 * strings, limits such as max_print, pre_telec, max_telecharge and Max_stock, version strings, a
 * vendor name, last-connection text, and the current solde and commission. The constructor fills
 * every field except ID_CONF and Date_update, which stay null until their setters run. All other
 * members are plain getters and setters with no validation.
 */
package com.brivetia.Evoucher_PDV.model;

public class configuration {
    /**
     * Addresses and ports are kept as text and no format is checked here, so an empty or
     * non-numeric port is stored as given.
     */
    String DNS1, DNS2, ip1, ip2, port1, port2, N_VERSION, Last_version, Name_vendor,Last_connecte;
    /**
     * These are boxed Integers that may be null; unboxing a null one into int throws
     * NullPointerException.
     */
    Integer ID_CONF,ID_TPE, ID_COMMERCANT, max_print, pre_telec, max_telecharge, First_use,Max_stock;

    String Date_update;
    /**
     * The balance and commission are strings, so no arithmetic or rounding happens here; each
     * getter returns exactly the text that was set.
     */
    String CURRENT_SOLDE;
    String CURRENT_COMMISSION;


    public Integer getMax_stock() {
        return Max_stock;
    }

    public void setMax_stock(Integer max_stock) {
        Max_stock = max_stock;
    }

    public String getLast_connecte() {
        return Last_connecte;
    }

    public void setLast_connecte(String last_connecte) {
        Last_connecte = last_connecte;
    }

    /**
     * This constructor takes nineteen arguments in an order that differs from the field
     * declarations. Many neighbouring arguments share the type String, for example DNS1 and ip1,
     * so swapped arguments still compile and are stored silently. Max_Stock, currentSolde and
     * currentCommission come last.
     */
    public configuration(Integer ID_TPE, Integer ID_COMMERCANT, String DNS1, String DNS2, String ip1, String ip2, String port1, String port2, Integer max_print, Integer pre_telec, Integer max_telecharge, String n_VERSION, Integer first_use, String last_version, String Name_vendor, String update_statu, Integer Max_Stock, String currentSolde, String currentCommission) {
        this.ID_TPE = ID_TPE;
        this.ID_COMMERCANT = ID_COMMERCANT;
        this.DNS1 = DNS1;
        this.DNS2 = DNS2;
        this.ip1 = ip1;
        this.ip2 = ip2;
        this.port1 = port1;
        this.port2 = port2;
        this.max_print = max_print;
        this.pre_telec = pre_telec;
        this.max_telecharge = max_telecharge;
        N_VERSION = n_VERSION;
        First_use = first_use;
        Last_version = last_version;
        this.Name_vendor = Name_vendor;
        // The update_statu argument is stored in Last_connecte, not Date_update, so
        // getLast_connecte returns it.
        Last_connecte = update_statu;
        Max_stock = Max_Stock;
        CURRENT_SOLDE = currentSolde;
        CURRENT_COMMISSION = currentCommission;
    }

    public String getCurrentSolde() {
        return CURRENT_SOLDE;
    }

    public void setCurrentSolde(String solde) {
        this.CURRENT_SOLDE = solde;
    }

    public String getCurrentCommission() {
        return CURRENT_COMMISSION;
    }

    public void setCurrentCommission(String commission) {
        this.CURRENT_COMMISSION = commission;
    }

    public String getName_vendor() {
        return Name_vendor;
    }

    public void setName_vendor(String name_vendor) {
        Name_vendor = name_vendor;
    }

    /**
     * The constructor never sets ID_CONF, so it is null until setID_CONF is called.
     */
    public Integer getID_CONF() {
        return ID_CONF;
    }

    public void setID_CONF(Integer ID_CONF) {
        this.ID_CONF = ID_CONF;
    }

    /**
     * The constructor never sets Date_update, so it is null until setDate_update is called.
     */
    public String getDate_update() {
        return Date_update;
    }

    public void setDate_update(String date_update) {
        Date_update = date_update;
    }

    public Integer getID_TPE() {
        return ID_TPE;
    }

    public void setID_TPE(Integer ID_TPE) {
        this.ID_TPE = ID_TPE;
    }

    public Integer getID_COMMERCANT() {
        return ID_COMMERCANT;
    }

    public void setID_COMMERCANT(Integer ID_COMMERCANT) {
        this.ID_COMMERCANT = ID_COMMERCANT;
    }

    public String getDNS1() {
        return DNS1;
    }

    public void setDNS1(String DNS1) {
        this.DNS1 = DNS1;
    }

    public String getDNS2() {
        return DNS2;
    }

    public void setDNS2(String DNS2) {
        this.DNS2 = DNS2;
    }

    public String getIp1() {
        return ip1;
    }

    public void setIp1(String ip1) {
        this.ip1 = ip1;
    }

    public String getIp2() {
        return ip2;
    }

    public void setIp2(String ip2) {
        this.ip2 = ip2;
    }

    public String getPort1() {
        return port1;
    }

    public void setPort1(String port1) {
        this.port1 = port1;
    }

    public String getPort2() {
        return port2;
    }

    public void setPort2(String port2) {
        this.port2 = port2;
    }

    public Integer getMax_print() {
        return max_print;
    }

    public void setMax_print(Integer max_print) {
        this.max_print = max_print;
    }

    public Integer getPre_telec() {
        return pre_telec;
    }

    public void setPre_telec(Integer pre_telec) {
        this.pre_telec = pre_telec;
    }

    public Integer getMax_telecharge() {
        return max_telecharge;
    }

    public void setMax_telecharge(Integer max_telecharge) {
        this.max_telecharge = max_telecharge;
    }

    public String getN_VERSION() {
        return N_VERSION;
    }

    public void setN_VERSION(String n_VERSION) {
        N_VERSION = n_VERSION;
    }

    public Integer getFirst_use() {
        return First_use;
    }

    public void setFirst_use(Integer first_use) {
        First_use = first_use;
    }

    public String getLast_version() {
        return Last_version;
    }

    public void setLast_version(String last_version) {
        Last_version = last_version;
    }
}
