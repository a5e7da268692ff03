/*
 * Stand-in for the terminal SDK's com.pos.sdk.accessory.PosAccessoryManager (beeper, LEDs, the
 * secure processor's clock and firmware version). The clock runs from the host clock plus the
 * offset that setDateTime sets, so getDateTime hands back the time written, moving on from there.
 * The LED status is the mask last written by setLed.
 */
package com.pos.sdk.accessory;

import com.pos.sdk.utils.PosUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class PosAccessoryManager {

    private static final String SP_VERSION = "3.6.0";
    private static final PosAccessoryManager instance = new PosAccessoryManager();

    private long clockOffset = 0;
    private int ledStatus = 0;

    private PosAccessoryManager() {
    }

    public static PosAccessoryManager getDefault() {
        return instance;
    }

    /** Firmware version of the secure processor, "major.minor.patch". */
    public String getSpVersion() {
        return SP_VERSION;
    }

    /** Sounds count beeps of durationMs each; returns 0. */
    public int setBeep(boolean on, int count, int durationMs) {
        if (on) {
            System.out.println("PosAccessoryManager stand-in: beep x" + count + " (" + durationMs + " ms)");
        }
        return 0;
    }

    /** Sets the clock from BCD YY MM DD hh mm ss. */
    public synchronized int setDateTime(byte[] bcd) {
        String digits = PosUtils.bytesToHexString(Arrays.copyOf(bcd, Math.min(6, bcd.length)));
        try {
            Date set = new SimpleDateFormat("yyMMddHHmmss").parse(digits);
            clockOffset = set.getTime() - System.currentTimeMillis();
            return 0;
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The clock as BCD YY MM DD hh mm ss. */
    public synchronized byte[] getDateTime() {
        String s = new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis() + clockOffset));
        byte[] bcd = new byte[6];
        for (int i = 0; i < 6; i++) {
            bcd[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bcd;
    }

    /** Lights the LEDs whose bits are set in status and puts out the others. */
    public synchronized int setLed(int status) {
        ledStatus = status;
        return 0;
    }

    public synchronized int getLed() {
        return ledStatus;
    }
}
