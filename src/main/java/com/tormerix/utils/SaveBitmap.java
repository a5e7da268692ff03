/*
 * Writes a bottom-up 24-bit BMP by hand: a 14-byte file header, a 40-byte info header, both
 * little-endian, then each row padded to four bytes with pixels blended onto white.
 */
package com.tormerix.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tormerix.define.ConstParam;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 把 Bitmap 保存为打印机可读的 BMP 文件（24位、不压缩），存放在 ConstParam.BILL_Path 下
 */
public class SaveBitmap {

	public SaveBitmap() {
	}

	/**
	 * 保存到 ConstParam.BILL_Path + fileName，成功返回 true
	 */
	public static boolean saveBmp(Bitmap bitmap, String fileName) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Rows pad to a multiple of four bytes, so a width of 10 needs 30 bytes and is stored in
		// 32.
		int rowSize = (width * 3 + 3) / 4 * 4;  // 每行按4字节对齐
		int imageSize = rowSize * height;
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		File dir = new File(ConstParam.BILL_Path);
		if (!dir.exists())
			dir.mkdirs();
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(dir, fileName)))) {
			// 文件头（14字节）
			out.write('B');
			out.write('M');
			// The file size is the two headers (54 bytes) plus the pixel data. The next 0 fills
			// the reserved fields, and 54 is where the pixels start.
			writeInt(out, 54 + imageSize);
			writeInt(out, 0);
			writeInt(out, 54);
			// 信息头（40字节）
			writeInt(out, 40);
			writeInt(out, width);
			writeInt(out, height);
			writeShort(out, 1);
			writeShort(out, 24);
			writeInt(out, 0);
			writeInt(out, imageSize);
			writeInt(out, 2835);
			writeInt(out, 2835);
			writeInt(out, 0);
			writeInt(out, 0);
			// 像素数据：从最下面一行开始，每个像素 B G R；透明部分按白色
			byte[] row = new byte[rowSize];
			// The padding bytes at the end of row are never written, so they stay zero on every
			// row.
			for (int y = height - 1; y >= 0; y--) {
				for (int x = 0; x < width; x++) {
					int c = pixels[y * width + x];
					int a = Color.alpha(c);
					row[x * 3] = (byte) blend(Color.blue(c), a);
					row[x * 3 + 1] = (byte) blend(Color.green(c), a);
					row[x * 3 + 2] = (byte) blend(Color.red(c), a);
				}
				out.write(row);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static int blend(int color, int alpha) {
		// Composites onto white: alpha 0 gives 255, alpha 255 keeps the colour, and alpha 128 over
		// 0 gives 127.
		return (color * alpha + 255 * (255 - alpha)) / 255;
	}

	private static void writeInt(OutputStream out, int v) throws IOException {
		// OutputStream.write keeps only the low 8 bits, so each shift emits the next byte in
		// little-endian order.
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	private static void writeShort(OutputStream out, int v) throws IOException {
		out.write(v);
		out.write(v >> 8);
	}
}
