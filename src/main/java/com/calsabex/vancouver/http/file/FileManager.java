package com.calsabex.vancouver.http.file;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 图片缓存管理（UniversalImageLoader 的磁盘缓存）
 */
public class FileManager {

	/**
	 * 缓存大小，如 "1.25MB"
	 */
	public static String getCacheSize() {
		long size = getDirSize(ImageLoader.getInstance().getDiskCache().getDirectory());
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		}
		return df.format(size / (1024.0 * 1024.0)) + "MB";
	}

	/**
	 * 清除缓存
	 */
	public static boolean deleteCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		return true;
	}

	private static long getDirSize(File dir) {
		long size = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getDirSize(f) : f.length();
		}
		return size;
	}
}
