package com.tormerix.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 大写十六进制字符串 */
	public static String toHexString(byte[] data) {
		return toHexString(data, false);
	}

	/** 大写十六进制字符串，withSpace 为 true 时每个字节之间加空格 */
	public static String toHexString(byte[] data, boolean withSpace) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (withSpace && i > 0)
				sb.append(' ');
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}
}
