/*
 * Returns the last slash-separated segment of a string starting with http; any other string is
 * treated as a local path and its file name is returned.
 */
package com.selririx.old.util;

import java.io.File;

public class FileUtils {

	public static String getFileName(String fileUrl) {
		String fName = null;
		if(fileUrl.startsWith("http")) {
			String [] fns = fileUrl.split("[/]");
			fName = fns[fns.length - 1];
		}
		else {
			fName = new File(fileUrl).getName();
		}
		return fName;
	}
}
