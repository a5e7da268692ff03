/*
 * Stand-in for the terminal SDK's com.pos.sdk.utils.PosUtils byte helpers.
 */
package com.pos.sdk.utils;

public class PosUtils {

    /** Upper-case hex; null gives null. */
    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** The 4 bytes of value, most significant first. */
    public static byte[] intToBytesBe(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
