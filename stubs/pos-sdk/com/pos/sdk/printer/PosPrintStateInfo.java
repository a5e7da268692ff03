/*
 * Stand-in for the terminal SDK's com.pos.sdk.printer.PosPrintStateInfo (the printer state that
 * PosPrinter.getPrintStateInfo fills in).
 */
package com.pos.sdk.printer;

public class PosPrintStateInfo {
    /** 0 idle, 1 finished, 2 typesetting, 3 printing, 4 no paper, 5 overheat, 6 other error. */
    public int mState;

    public PosPrintStateInfo() {
    }
}
