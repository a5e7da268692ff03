/*
 * Holds one traced operation as four values given together to the only constructor and then read
 * or replaced through one plain getter and setter per field, with no checks or conversion.
 */
package com.brivetia.Evoucher_PDV.model;

public class operation_tpe_trace {

    Integer ID_OPERATION_TRACE;
    Integer ID_SESSION;
    Integer ID_TYPE_OPERATION;
    /**
     * The date stays as whatever String the caller passes; nothing here parses or validates it.
     */
    String Date_OP;

    public operation_tpe_trace(Integer ID_OPERATION_TRACE, Integer ID_SESSION, Integer ID_TYPE_OPERATION, String date_OP) {
        this.ID_OPERATION_TRACE = ID_OPERATION_TRACE;
        this.ID_SESSION = ID_SESSION;
        this.ID_TYPE_OPERATION = ID_TYPE_OPERATION;
        // No this prefix is needed because Java is case-sensitive, so the parameter date_OP does
        // not shadow the field Date_OP.
        Date_OP = date_OP;
    }

    public Integer getID_OPERATION_TRACE() {
        return ID_OPERATION_TRACE;
    }

    public void setID_OPERATION_TRACE(Integer ID_OPERATION_TRACE) {
        this.ID_OPERATION_TRACE = ID_OPERATION_TRACE;
    }

    public Integer getID_SESSION() {
        return ID_SESSION;
    }

    public void setID_SESSION(Integer ID_SESSION) {
        this.ID_SESSION = ID_SESSION;
    }

    public Integer getID_TYPE_OPERATION() {
        return ID_TYPE_OPERATION;
    }

    public void setID_TYPE_OPERATION(Integer ID_TYPE_OPERATION) {
        this.ID_TYPE_OPERATION = ID_TYPE_OPERATION;
    }

    public String getDate_OP() {
        return Date_OP;
    }

    public void setDate_OP(String date_OP) {
        Date_OP = date_OP;
    }
}
