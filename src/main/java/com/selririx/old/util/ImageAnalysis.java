/*
 * Caches bitmaps as JPEG files in a fixed folder under external storage, each named by the last
 * path segment of its source string. savePhoto writes a file and records it as savedFile, isExists
 * checks whether the file is there, and getImage opens it for reading. All three rebuild the same
 * folder path from head_image, so changing that field moves the cache.
 */
package com.selririx.old.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageAnalysis {

	private String filePath;// 存放图片文件的目录
	private String fileName;
	private String head_image = "soumingshi";
	private File savedFile;

	@SuppressLint("SimpleDateFormat")
	public boolean savePhoto(Bitmap photo, String src) {
		// Files are keyed only by name, so two sources that end in the same segment overwrite each
		// other.
		String fn = getFileName(src);
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File dir;
		if (sdCardExist) {
			filePath = Environment.getExternalStorageDirectory().toString() + File.separator + head_image;
			fileName = fn;
			dir = new File(filePath);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(filePath + File.separator + fileName);
				BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
				// Quality 100 is the maximum JPEG quality. savedFile is set before the streams are
				// flushed and closed, so it is updated even when closing then fails and false is
				// returned.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				setSavedFile(new File(filePath + File.separator + fileName));
				fileOutputStream.flush();
				bos.close();
				fileOutputStream.close();
				
			} catch (FileNotFoundException e) {

				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		// If external storage is not mounted, nothing is written and the method returns false.
		return false;
	}

	public String getFileName(String src) {
		// lastIndexOf gives -1 when there is no slash, so the whole string is returned.
		return src.substring(src.lastIndexOf("/") + 1, src.length());
	}
	
	public boolean isExists(String src) {
		String fName = getFileName(src);
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist) {
			String filePath = Environment.getExternalStorageDirectory().toString() + File.separator + head_image;
			File file = new File(filePath + File.separator + fName);
			if(!file.exists()) {
				return false;
			}
		}
		// When storage is not mounted, this returns true without checking any file.
		return true;
	}
	
	public InputStream getImage(String src) {
		String fName = getFileName(src);
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist) {
			String filePath = Environment.getExternalStorageDirectory().toString() + File.separator + head_image;
			File file = new File(filePath + File.separator + fName);
			if(!file.exists()) {
				return null;
			}
			try {
				// The caller owns the returned stream and must close it; null means the file is
				// missing or storage is not mounted.
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public File getSavedFile() {
		return savedFile;
	}

	public void setSavedFile(File savedFile) {
		this.savedFile = savedFile;
	}
}
