/*
 * Declares Procedure, an empty class with no fields or methods.
 */
package com.brivetia.Evoucher_PDV.model;

public class Procedure {
}
