/*
 * Extracts a file name from a URL starting with "http", or from a local path.
 */
package com.selririx.util;

import java.io.File;

/**
 * 文件工具，用来获取地址中的文件名
 * 
 * 
 */
public class FileUtils {

	/**
	 * 抽取文件名:如果以http开头的地址，则以 "/" 拆分取最后一段。否则为本地文件，则获取文件名
	 * 
	 * @param videoUrl
	 * @return
	 */
	public static String getFileName(String videoUrl) {
		String result = "";
		if (videoUrl.startsWith("http")) {
			String[] fns = videoUrl.split("[/]");
			result = fns[fns.length - 1];
		} else {
			File f = new File(videoUrl);
			result = f.getName();
		}
		return result;
	}
}
