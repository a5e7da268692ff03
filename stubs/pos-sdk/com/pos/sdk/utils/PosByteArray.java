/*
 * Stand-in for the terminal SDK's com.pos.sdk.utils.PosByteArray: an out-parameter the SDK fills
 * with a byte result.
 */
package com.pos.sdk.utils;

public class PosByteArray {
    public byte[] buffer;

    public PosByteArray() {
    }
}
