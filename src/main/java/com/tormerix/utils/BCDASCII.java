/*
 * Packs ASCII hex digits two to a byte and unpacks them again; rightAlignFlag decides whether an
 * odd digit count puts the spare zero nibble at the front or the back.
 */
package com.tormerix.utils;

/**
 * ASCII 十六进制字符与 BCD 之间的转换。
 * rightAlignFlag: 字符个数为奇数时，true 在前面补0（右对齐），false 在后面补0（左对齐）。
 */
public class BCDASCII {

	private static final byte[] HEX = "0123456789ABCDEF".getBytes();

	public static byte[] fromASCIIToBCD(byte[] asciiBuf, int asciiOffset, int asciiLen, boolean rightAlignFlag) {
		byte[] bcdBuf = new byte[(asciiLen + 1) / 2];
		fromASCIIToBCD(asciiBuf, asciiOffset, asciiLen, bcdBuf, 0, rightAlignFlag);
		return bcdBuf;
	}

	public static void fromASCIIToBCD(byte[] asciiBuf, int asciiOffset, int asciiLen, byte[] bcdBuf,
			int bcdOffset, boolean rightAlignFlag) {
		// 右对齐且为奇数个字符时，第一个半字节是补的0
		int start = (rightAlignFlag && asciiLen % 2 == 1) ? 1 : 0;
		if (start == 1)
			bcdBuf[bcdOffset] = 0;
		for (int i = 0; i < asciiLen; i++) {
			int pos = start + i;
			// Character.digit returns -1 for a non-hex byte, and the mask turns that into 0xF.
			int nibble = Character.digit((char) asciiBuf[asciiOffset + i], 16) & 0x0F;
			int idx = bcdOffset + pos / 2;
			// Even positions write the high nibble and clear the rest of the byte, so the next odd
			// position can OR in the low nibble; 123 right-aligned gives 01 23.
			if (pos % 2 == 0)
				bcdBuf[idx] = (byte) (nibble << 4);
			else
				bcdBuf[idx] |= (byte) nibble;
		}
	}

	public static void fromBCDToASCII(byte[] bcdBuf, int bcdOffset, byte[] asciiBuf, int asciiOffset,
			int asciiLen, boolean rightAlignFlag) {
		// 右对齐且为奇数个字符时跳过第一个半字节
		int start = (rightAlignFlag && asciiLen % 2 == 1) ? 1 : 0;
		for (int i = 0; i < asciiLen; i++) {
			int pos = start + i;
			byte b = bcdBuf[bcdOffset + pos / 2];
			asciiBuf[asciiOffset + i] = HEX[pos % 2 == 0 ? (b >> 4) & 0x0F : b & 0x0F];
		}
	}

	public static String bytesToHexString(byte[] data, int len) {
		return BCDHelper.bcdToString(data, 0, len);
	}
}
