/*
 * Holds one record: an ID_COMMAND_TPE, a product id, a quantity, a date string, a status code and
 * an NBR_BLOCK count. Every field is a boxed, package-private value, so any of them may be null.
 * The no-argument constructor leaves all fields null until setters run.
 */
package com.brivetia.Evoucher_PDV.model;

public class command_tpe {
    Integer ID_COMMAND_TPE,  QUANTITE;

    public Integer getNBR_BLOCK() {
        return NBR_BLOCK;
    }

    public void setNBR_BLOCK(Integer NBR_BLOCK) {
        this.NBR_BLOCK = NBR_BLOCK;
    }

    public Integer getID_produit() {
        return ID_produit;
    }

    public void setID_produit(Integer ID_produit) {
        this.ID_produit = ID_produit;
    }

    Integer NBR_BLOCK;
    Integer ID_produit;

    String DATE_CMD;
    Integer STATUT_CMD;

    public command_tpe() {
    }

    /**
     * The argument order is id, product, quantity, date, status, block count, which is not the
     * field order. For example, new command_tpe(5, 2, 100, d, 0, 4) stores a quantity of 100 and
     * an NBR_BLOCK of 4. The ID_PRODUIT parameter goes into the field ID_produit, which
     * getID_produit returns.
     */
    public command_tpe(Integer ID_COMMAND_TPE, Integer ID_PRODUIT, Integer QUANTITE, String DATE_CMD, Integer STATUT_CMD, Integer NBR_BLOCK) {
        this.ID_COMMAND_TPE = ID_COMMAND_TPE;
        this.QUANTITE = QUANTITE;
        this.DATE_CMD = DATE_CMD;
        this.STATUT_CMD = STATUT_CMD;
        this.NBR_BLOCK = NBR_BLOCK;

        this.ID_produit = ID_PRODUIT;
    }

    public Integer getID_COMMAND_TPE() {
        return ID_COMMAND_TPE;
    }

    public void setID_COMMAND_TPE(Integer ID_COMMAND_TPE) {
        this.ID_COMMAND_TPE = ID_COMMAND_TPE;
    }

    public Integer getQUANTITE() {
        return QUANTITE;
    }

    public void setQUANTITE(Integer QUANTITE) {
        this.QUANTITE = QUANTITE;
    }

    public String getDATE_CMD() {
        return DATE_CMD;
    }

    public void setDATE_CMD(String DATE_CMD) {
        this.DATE_CMD = DATE_CMD;
    }

    public Integer getSTATUT_CMD() {
        return STATUT_CMD;
    }

    public void setSTATUT_CMD(Integer STATUT_CMD) {
        this.STATUT_CMD = STATUT_CMD;
    }
}
