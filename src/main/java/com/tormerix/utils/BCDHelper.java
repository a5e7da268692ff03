/*
 * Converts between bytes and hex text for the other utilities, always with upper-case digits from
 * one table; an offset or length outside an array raises the array's index exception.
 */
package com.tormerix.utils;

/**
 * BCD（压缩的十六进制）与字符串之间的转换
 */
public class BCDHelper {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 十六进制字符串转为字节数组，两个字符一个字节；长度为奇数时末尾补0。
	 * 例如 "9F06" 得到 {0x9F, 0x06}
	 */
	public static byte[] stringToBcd(String str, int len) {
		byte[] out = new byte[(len + 1) / 2];
		for (int i = 0; i < len; i++) {
			// Character.digit gives -1 for a non-hex character, which is masked to 0xF. With an
			// odd len the last byte keeps a zero low nibble, so ABC gives AB C0.
			int nibble = Character.digit(str.charAt(i), 16) & 0x0F;
			if (i % 2 == 0)
				out[i / 2] = (byte) (nibble << 4);
			else
				out[i / 2] |= (byte) nibble;
		}
		return out;
	}

	/**
	 * 字节数组从 offset 起 len 个字节转为大写十六进制字符串
	 */
	public static String bcdToString(byte[] bcd, int offset, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = offset; i < offset + len; i++) {
			sb.append(HEX[(bcd[i] >> 4) & 0x0F]).append(HEX[bcd[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 调试输出：前 len 个字节的十六进制，以空格分隔
	 */
	public static String hex2DebugHexString(byte[] data, int len) {
		StringBuilder sb = new StringBuilder(len * 3);
		for (int i = 0; i < len; i++) {
			if (i > 0)
				sb.append(' ');
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 比较 a[aOffset..] 与 b[bOffset..] 的 len 个字节，全部相同返回 true
	 */
	public static boolean memcmp(byte[] a, int aOffset, byte[] b, int bOffset, int len) {
		for (int i = 0; i < len; i++) {
			// Returns at the first differing byte; len 0 gives true.
			if (a[aOffset + i] != b[bOffset + i])
				return false;
		}
		return true;
	}
}
