/*
 * Each reader finds the first '=', 'D' or 'd' in the trimmed track text and cuts fixed-width
 * pieces relative to it.
 */
package com.tormerix.utils;

/**
 * 从磁条卡二磁道数据（ASCII，如 "6228480010123456789=25121010000012345"）中取卡信息。
 * 分隔符为 '=' 或 'D'；分隔符后依次是有效期 YYMM（4位）和服务代码（3位）。
 */
public class DoCardInfoHelper {

	/** 卡号：分隔符之前的数字 */
	public static String GetCardNumber(byte[] track2, int len) {
		String t = new String(track2, 0, len).trim();
		int sep = separator(t);
		return sep < 0 ? t : t.substring(0, sep);
	}

	/** 卡号屏蔽：mask 为 true 时保留前6后4位，中间替换为 '*' */
	public static String formatCardNum(String cardNum, boolean mask) {
		// Numbers of ten digits or fewer are returned unmasked; a 16-digit number keeps 6 + 4
		// digits around six stars.
		if (!mask || cardNum == null || cardNum.length() <= 10)
			return cardNum;
		StringBuilder sb = new StringBuilder(cardNum.substring(0, 6));
		for (int i = 6; i < cardNum.length() - 4; i++)
			sb.append('*');
		return sb.append(cardNum.substring(cardNum.length() - 4)).toString();
	}

	/** 服务代码：有效期之后的3位，没有时返回 null */
	public static String getMagCardServerCode(byte[] track2) {
		return field(track2, 4, 3);
	}

	/** 有效期 YYMM：分隔符之后的4位，没有时返回 null */
	public static String getMagCardExtDate(byte[] track2) {
		return field(track2, 0, 4);
	}

	private static String field(byte[] track2, int skip, int len) {
		// Decodes the whole array, and trim also drops trailing zero bytes because they sort below
		// space.
		String t = new String(track2).trim();
		int sep = separator(t);
		// A skip of 4 jumps over the YYMM expiry to reach the service code; a track too short for
		// the piece returns null.
		int start = sep + 1 + skip;
		if (sep < 0 || t.length() < start + len)
			return null;
		return t.substring(start, start + len);
	}

	private static int separator(String track2) {
		for (int i = 0; i < track2.length(); i++) {
			char c = track2.charAt(i);
			if (c == '=' || c == 'D' || c == 'd')
				return i;
		}
		return -1;
	}
}
