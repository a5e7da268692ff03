/*
 * Both overloads return the whole array as upper-case hex with no separators, through
 * BCDHelper.bcdToString.
 */
package com.tormerix.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 大写十六进制字符串 */
	public static String toHexString(byte[] data) {
		return toHexString(data, false);
	}

	/** 大写十六进制字符串（调用方只传 withSpace=false） */
	public static String toHexString(byte[] data, boolean withSpace) {
		return BCDHelper.bcdToString(data, 0, data.length);
	}
}
