/*
 * Stateless static helpers for a transaction. Amounts in fen become the kernel's twelve-digit form
 * or a yuan display string. TLV records are written and parsed with one- or two-byte tags and BER
 * length prefixes. Small string helpers cover PAN padding, zero fill and the SP version check.
 */
package com.tormerix.utils;

import com.tormerix.log.LogUtil;

/**
 * 交易相关的公共工具
 */
public class AppUtil {

	/** 设备交易开始 */
	public static void TransStart() {
		LogUtil.i(AppUtil.class, "TransStart");
	}

	/** 设备交易结束 */
	public static void TransEnd() {
		LogUtil.i(AppUtil.class, "TransEnd");
	}

	/**
	 * 金额（分）转为EMV内核用的12位数字串，例如 "1500" 得到 "000000001500"
	 */
	public static String transAmtFormat2(String amt) {
		// Null or empty counts as zero and spaces are trimmed, but any other non-digit makes
		// Long.parseLong throw NumberFormatException.
		long fen = (amt == null || amt.isEmpty()) ? 0 : Long.parseLong(amt.trim());
		return String.format("%012d", fen);
	}

	/**
	 * 金额（分）转为显示用的元，例如 "1500" 得到 "15.00"
	 */
	public static String transAmtFormat(String amt) {
		long fen = (amt == null || amt.isEmpty()) ? 0 : Long.parseLong(amt.trim());
		// Integer division gives the yuan and the remainder the two fen digits, so 1505 becomes
		// 15.05 and 7 becomes 0.07.
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	/**
	 * 把 tag、长度和 value[valueOffset..valueOffset+len) 按TLV格式写入 dst[dstOffset..]，
	 * 返回写完后的偏移。tag 大于 0xFF 时占两个字节；长度按BER编码（0x81/0x82 前缀）。
	 */
	public static int TLVAppend(short tag, byte[] value, int valueOffset, byte[] dst, int dstOffset, int len) {
		int t = tag & 0xFFFF;
		if (t > 0xFF)
			dst[dstOffset++] = (byte) (t >> 8);
		dst[dstOffset++] = (byte) t;
		// Lengths up to 0x7F take one byte. Lengths from 0x80 to 0xFF get the 0x81 prefix, so 200
		// writes 81 C8. Larger lengths get 0x82 and two big-endian bytes.
		if (len < 0x80) {
			dst[dstOffset++] = (byte) len;
		} else if (len <= 0xFF) {
			dst[dstOffset++] = (byte) 0x81;
			dst[dstOffset++] = (byte) len;
		} else {
			dst[dstOffset++] = (byte) 0x82;
			dst[dstOffset++] = (byte) (len >> 8);
			dst[dstOffset++] = (byte) len;
		}
		System.arraycopy(value, valueOffset, dst, dstOffset, len);
		return dstOffset + len;
	}

	/**
	 * 解析 data[offset] 处的一个TLV，返回 {tag, value起始偏移, value长度}；数据不完整时返回 null。
	 * 第一个字节低5位全为1时 tag 占两个字节。
	 */
	public static short[] TLVParse(byte[] data, int offset) {
		int i = offset;
		if (i >= data.length)
			return null;
		int tag = data[i++] & 0xFF;
		// A first byte with all five low bits set means a second tag byte follows, so 9F 26 parses
		// as tag 0x9F26.
		if ((tag & 0x1F) == 0x1F) {
			if (i >= data.length)
				return null;
			tag = (tag << 8) | (data[i++] & 0xFF);
		}
		if (i >= data.length)
			return null;
		int len = data[i++] & 0xFF;
		if (len == 0x81) {
			if (i >= data.length)
				return null;
			len = data[i++] & 0xFF;
		} else if (len == 0x82) {
			if (i + 1 >= data.length)
				return null;
			len = ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
			i += 2;
		} else if (len > 0x82) {
			return null;
		}
		if (i + len > data.length)
			return null;
		// The tag comes back as a signed short, so callers mask it with 0xFFFF before comparing it
		// with values like 0x9F06.
		return new short[] { (short) tag, (short) i, (short) len };
	}

	/** short 转为两个字节（高位在前） */
	public static byte[] shortToByte2(short s) {
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	/** 去掉末尾补的 'F'（PAN 按字节补齐时用F填充） */
	public static String removeTailF(String str) {
		int end = str.length();
		while (end > 0 && (str.charAt(end - 1) == 'F' || str.charAt(end - 1) == 'f'))
			end--;
		return str.substring(0, end);
	}

	/** 左补0到 len 位 */
	public static String fillZeroLeft(String str, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = str.length(); i < len; i++)
			sb.append('0');
		return sb.append(str).toString();
	}

	/**
	 * SP版本（"主.次.修订"）是否不高于 3.5.6；版本为空或无法解析时按新版本处理
	 */
	public static boolean ifSpVersionDown356(String spVersion) {
		if (spVersion == null)
			return false;
		String[] parts = spVersion.trim().split("\\.");
		int[] limit = { 3, 5, 6 };
		try {
			for (int i = 0; i < limit.length; i++) {
				int v = i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
				// The first part that differs decides, so 3.4.9 counts as older and 3.6.0 as
				// newer; 3.5 reads as 3.5.0 and reaches the true below.
				if (v != limit[i])
					return v < limit[i];
			}
		} catch (NumberFormatException e) {
			// A part with no digits, like the x in 3.x, strips to an empty string, fails parseInt
			// and counts as newer.
			return false;
		}
		return true;
	}
}
