/*
 * Sums the bytes of a file or a whole directory tree and reports them in megabytes.
 */
package com.jalreto.elearning.util;

import java.io.File;

/**
 * 计算文件或目录大小
 */
public class GetFileSize {

	/**
	 * 文件或目录（含子目录）的大小，单位MB，保留两位小数；不存在时为0
	 */
	public static double getFileSizes(File f) throws Exception {
		// Rounding is done on hundredths: 1572864 bytes give round(150.0) / 100 = 1.5.
		return Math.round(getBytes(f) * 100.0 / (1024 * 1024)) / 100.0;
	}

	private static long getBytes(File f) {
		if (!f.isDirectory()) {
			return f.length();
		}
		long size = 0;
		File[] files = f.listFiles();
		// listFiles returns null for a directory it cannot read, and that directory then counts as
		// zero.
		if (files != null) {
			for (File file : files) {
				size += getBytes(file);
			}
		}
		return size;
	}
}
