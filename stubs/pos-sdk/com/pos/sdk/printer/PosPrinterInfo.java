/*
 * Stand-in for the terminal SDK's com.pos.sdk.printer.PosPrinterInfo (the printer description that
 * PosPrinter.getPrinterInfo fills in). Only the fields the app reads.
 */
package com.pos.sdk.printer;

public class PosPrinterInfo {
    /** Printable width in dots. */
    public int mPixelX;
    /** 0 when the paper is out. */
    public int mHavePaper;
    /** Print head temperature in degrees Celsius; the app refuses to print from 45 up. */
    public int mTemperature;

    public PosPrinterInfo() {
    }
}
