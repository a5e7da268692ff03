/*
 * Byte helpers for a software MAC: XOR of two blocks, hex text in both directions through
 * BCDHelper, and sub-array copies.
 */
package com.tormerix.utils;

/**
 * 软件计算MAC用到的字节工具
 */
public class PSAM {

	/** 按位异或，长度取两者中较短的 */
	public static byte[] XOR(byte[] a, byte[] b) {
		// A shorter second block shortens the result, so 8 bytes XOR 6 bytes gives 6.
		int len = Math.min(a.length, b.length);
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) (a[i] ^ b[i]);
		}
		return out;
	}

	/** 大写十六进制字符串 */
	public static String bytes2HexString(byte[] b) {
		return BCDHelper.bcdToString(b, 0, b.length);
	}

	/** 截取 [start, end) */
	public static byte[] subByte(byte[] b, int start, int end) {
		byte[] out = new byte[end - start];
		System.arraycopy(b, start, out, 0, end - start);
		return out;
	}

	public static byte[] hexString2Bytes(String hex) {
		return BCDHelper.stringToBcd(hex, hex.length());
	}
}
