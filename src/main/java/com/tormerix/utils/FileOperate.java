/*
 * Copies an asset to a file on storage in 8 KB chunks, creating the folder first. An existing file
 * is overwritten, and both streams are closed even when a read or write throws.
 */
package com.tormerix.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileOperate {

	/**
	 * 把 assets 中的文件 assetName 拷贝为 dir 目录下的 fileName
	 */
	public static void copyFileToSD(Context context, String assetName, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		if (!folder.exists())
			folder.mkdirs();
		File target = new File(folder, fileName);
		try (InputStream in = context.getAssets().open(assetName);
				OutputStream out = new FileOutputStream(target)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		}
	}
}
