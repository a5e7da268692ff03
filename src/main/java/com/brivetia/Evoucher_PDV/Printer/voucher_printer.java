/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.brivetia.Evoucher_PDV.Printer;

public class voucher_printer {
}
