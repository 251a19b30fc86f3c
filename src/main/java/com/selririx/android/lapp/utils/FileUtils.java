/*
 * Takes the last segment, extension included, from an http URL or a local file path.
 */
package com.selririx.android.lapp.utils;

import java.io.File;

public class FileUtils {
	/**
	 * 根据文件路径获取文件名称（含后缀）
	 */
	public static String getFileName(String filePath){
		String fileName=null;
		if(filePath.startsWith("http")){
			String[] fns=filePath.split("[/]");
			fileName=fns[fns.length-1];
		}else{
			File file=new File(filePath);
			fileName=file.getName();
		}
		return fileName;
	}
}
