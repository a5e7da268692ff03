package com.brivetia.Evoucher_PDV.Printer;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions used to build ESC/POS raster images: rows of '0'/'1' pixels to hex, and hex
 * strings to the bytes sent to the printer.
 */
public class ConvertUtil {

	/**
	 * Each row (a string of '0'/'1' whose length is a multiple of 8) becomes one hex string, two
	 * hex digits per 8 pixels: "1000000011111111" gives "80FF".
	 */
	public static List<String> binaryListToHexStringList(List<String> list) {
		List<String> hexList = new ArrayList<String>();
		for (String binaryStr : list) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i + 8 <= binaryStr.length(); i += 8) {
				int value = Integer.parseInt(binaryStr.substring(i, i + 8), 2);
				sb.append(String.format("%02X", value));
			}
			hexList.add(sb.toString());
		}
		return hexList;
	}

	/** The hex strings joined, one byte per pair of hex digits: ["1D76", "30"] gives 1D 76 30. */
	public static byte[] hexList2Byte(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String hex : list) {
			sb.append(hex);
		}
		String hexStr = sb.toString();
		byte[] bytes = new byte[hexStr.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
