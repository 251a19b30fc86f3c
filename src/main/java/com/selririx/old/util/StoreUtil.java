/*
 * Checks that external storage is mounted and that a directory exists, creating it when needed.
 */
package com.selririx.old.util;

import android.os.Environment;

import java.io.File;

public class StoreUtil {

	/**
	 * SD卡可用且目录存在（不存在则建立）时返回true
	 */
	public static boolean checkTmpFile(String dirPath) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File dir = new File(dirPath);
		// isDirectory must come first, because mkdirs returns false for a folder that already
		// exists.
		return dir.isDirectory() || dir.mkdirs();
	}
}
