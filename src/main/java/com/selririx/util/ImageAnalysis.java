/*
 * Caches images on external storage in one folder, naming each file after the last path segment of
 * its URL. savePhoto writes a Bitmap there and records the location in filePath, fileName and
 * savedFile. isExists and getImage rebuild the same path from a URL to test for or open the stored
 * file. All three first check that storage is mounted, and they agree on names because each goes
 * through getFileName.
 */
package com.selririx.util;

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

/**
 * 图片处理提交以及取出
 *
 */
public class ImageAnalysis {

	/**
	 * 图片存储路径
	 */
	
	private String filePath;
	private String fileName;
	private File savedFile;
	/**
	 * Folder under the external storage root that holds every cached image.
	 */
	private String head_image = "soumingshi";

	/**
	 * 保存图片到sdcard
	 * @param photo
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean savePhoto(Bitmap photo,String url) {
		String ul=this.getFileName(url);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			filePath = Environment.getExternalStorageDirectory().toString()
					+ File.separator
					+ head_image;
			fileName = ul;
			File file = new File(filePath);
			if (!file.exists()) {
				// mkdirs also creates any missing parent folders on the first save.
				file.mkdirs();
			}
			try {
				FileOutputStream fos = new FileOutputStream(filePath
						+ File.separator + fileName);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				// JPEG at quality 100. savedFile records the written path.
				boolean compressed = photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				// savedFile is set to the target path whatever compress returned.
				this.setSavedFile(new File(filePath
						+ File.separator + fileName));
				fos.flush();
				bos.close();
				fos.close();
				return compressed;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns false when writing failed, as when storage is unmounted.
			return false;

		} 
		return false;
	}

	/**
	 * 依据本地标识(url)得到文件名
	 * @param url
	 * @return
	 */
	public String getFileName(String url){
		return url.substring(url.lastIndexOf("/")+1,url.length());
	}

	/**
	 * 判断文件是否存在
	 * @param url
	 * @return
	 */
	public boolean isExists(String url){
		String ul=this.getFileName(url);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String filePath = Environment.getExternalStorageDirectory().toString()
					+ File.separator
					+ head_image;
			File file = new File(filePath+File.separator+ul);
			if (!file.exists()) {
			return false;
			}
			
		}
		// This line is also reached when storage is not mounted, so the answer is then true
		// without any file check.
		return true;
		
		
	}
	
	/**
	 * 根据图片的url获取图片
	 * 
	 * @return
	 */
	public InputStream getImage(String url) {
		String ul = this.getFileName(url);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String filePath = Environment.getExternalStorageDirectory().toString()
					+ File.separator
					+ head_image;
			File file = new File(filePath+File.separator+ul);
			if (!file.exists()) {
				// Null means the file is absent or storage is unmounted. The caller owns the
				// returned stream and must close it.
				return null;
			}
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * @return the savedFile
	 */
	public File getSavedFile() {
		return savedFile;
	}

	/**
	 * @param savedFile the savedFile to set
	 */
	public void setSavedFile(File savedFile) {
		this.savedFile = savedFile;
	}
}
