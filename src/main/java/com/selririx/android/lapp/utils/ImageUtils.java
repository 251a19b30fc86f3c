/*
 * Downloads images through the Http singleton's input stream, decodes them into Bitmaps and stores
 * them as full-quality JPEG files in one fixed folder on external storage, which the lookup
 * methods read back by file name. Each method here that touches storage first checks that external
 * storage is mounted and otherwise returns false or null or writes nothing. The "Asyn" methods
 * start a new thread; those returning a value wait for it, so their caller blocks until the work
 * ends.
 */
package com.selririx.android.lapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import com.selririx.old.http.Http;

/**
 * 图片工具类
 *
 */
public class ImageUtils {
	/**
	 * Folder under the external storage root that every save, lookup and load here uses.
	 */
	private static String rootDir="soumingshi";
	/**
	 * Added only to the random names made by save(String); saveImage uses its fileName as given.
	 */
	private static String pageSuffix=".jpg";

	/**
	 * Returns true only when storage is mounted, the download decodes to a bitmap and the file is
	 * written and closed; any other outcome gives false.
	 */
	public static boolean save(String imageUrl) {
		boolean success = false;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))// 判断sdcard是否已挂载
		{
			String dirPath = Environment.getExternalStorageDirectory()
					.toString() + File.separator + rootDir;
			File dir = new File(dirPath);
			if (!dir.exists()) {// 如果不存在,则建立新文件夹
				dir.mkdirs();
			}
			Http http = Http.getInstance();
			InputStream is = http.GetInputStream(imageUrl);

			// decodeStream yields null for a stream that is not a decodable image, and then no
			// file is written.
			Bitmap bm = BitmapFactory.decodeStream(is);

			if (bm != null) {
				FileOutputStream fout = null;
				BufferedOutputStream bos = null;
				// 生成图片文件
				String fileName = UUID.randomUUID().toString();
				try {
					fout = new FileOutputStream(dirPath + File.separator + fileName+pageSuffix);
					bos = new BufferedOutputStream(fout);
					// Quality 100 is the top of the 0 to 100 scale.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);// JPEG为jpg文件
					fout.flush();
					bos.close();
					fout.close();
					// Set once the bitmap is written; write errors below are only logged.
					success = true;// 下载成功，返回true
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return success;
	}

	/**
	 * 保存多张图片
	 */
	public static  void save(final String[] urls)
	{
		// Downloads run one after another on the calling thread, and each boolean result is
		// ignored.
		for(String url:urls)
		{
			save(url);
		}
	}

	/**
	 * 在新线程中保存图片，并等待结果
	 */
	public static boolean saveAsyn(final String imageUrl)
	{
		// save runs on a new thread, but ft.get() waits for it, so the caller is held as long as a
		// direct call; interruption or an exception in save gives false.
		FutureTask<Boolean> ft=new FutureTask<Boolean>(new Callable<Boolean>(){
			public Boolean call()throws Exception {
				return save(imageUrl);
			}
		});
		new Thread(ft).start();

		try {
			return ft.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 异步保存多张图片
	 */
	public static void saveAsyn(final String[] urls)
	{
		// Returns at once; the task's result is never read, so failures of the batch are not
		// reported.
		FutureTask<Boolean> ft=new FutureTask<Boolean>(new Callable<Boolean>(){
			public Boolean call()throws Exception {
				ImageUtils.save(urls);
				return true;
			}
		});
		new Thread(ft).start();
	}

	/**
	 * 保存图片到文件
	 */
	public static void saveImage(Bitmap bm, String fileName) {

		// Writes bm as JPEG to rootDir/fileName, replacing any file of that name; a null bitmap
		// writes nothing and write errors are only printed.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))// 判断sdcard是否已挂载
		{
			String dirPath = Environment.getExternalStorageDirectory()
					.toString() + File.separator + rootDir;
			// fileName is used as given. The folder is created when missing.
			String filePath=dirPath+File.separator+fileName;
			File dir = new File(dirPath);
			if (!dir.exists()) {// 如果不存在,则建立新文件夹
				dir.mkdirs();
			}

			if (bm != null) {
				FileOutputStream fout = null;
				BufferedOutputStream bos = null;
				try {
					fout = new FileOutputStream(filePath);
					bos = new BufferedOutputStream(fout);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);// JPEG为jpg文件
					fout.flush();
					bos.close();
					fout.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取图片，下载成功后保存到本地
	 * @param ifCheckLocalExists 是否需要判断本地是否存在
	 */
	public static Bitmap getImageAsyn(final String url,boolean ifCheckLocalExists)
	{
		final String fileName=FileUtils.getFileName(url);
		Bitmap bm=null;
		// With the flag false the image is downloaded even when a local copy exists.
		if(ifCheckLocalExists&&localImageExists(fileName))
		{
			bm=getLocalImage(fileName);
		}
		else
		{
			FutureTask<Bitmap> ft=new FutureTask<Bitmap>(new Callable<Bitmap>(){
				public Bitmap call()throws Exception {
					Http http = Http.getInstance();
					InputStream is = http.GetInputStream(url);
					return BitmapFactory.decodeStream(is);
				}
			});
			new Thread(ft).start();
			boolean saveImage=false;
			try{
				bm=ft.get();
				saveImage=true;
				// The finally block still runs after this return, so a successful download is
				// written to disk before the bitmap reaches the caller; a null decode result is
				// passed on and writes nothing.
				return bm;
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			finally {
				if(saveImage)
				{
					saveImage(bm,fileName);
				}
			}
			// Reached only when get() threw, so the caller receives null.
			bm=null;
		}
		return bm;
	}

	/**
	 * False when storage is unmounted or rootDir/fileName does not exist.
	 */
	public static boolean localImageExists(String fileName)
	{
		boolean isExists=false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))// 判断sdcard是否已挂载
		{
			String dirPath = Environment.getExternalStorageDirectory()
					.toString() + File.separator + rootDir;
			String filePath=dirPath+File.separator+fileName;
			File file=new File(filePath);
			if(file.exists())
				isExists=true;
		}
		return isExists;
	}

	/**
	 * Returns null when storage is unmounted, the file is missing or its bytes are not a decodable
	 * image.
	 */
	public static Bitmap getLocalImage(String fileName)
	{
		Bitmap bitmap=null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))// 判断sdcard是否已挂载
		{
			String dirPath = Environment.getExternalStorageDirectory()
					.toString() + File.separator + rootDir;
			String filePath=dirPath+File.separator+fileName;
			File file=new File(filePath);
			FileInputStream fis=null;
			try {
				fis=new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return bitmap;
			}

			bitmap = BitmapFactory.decodeStream(fis);
		}
		return bitmap;
	}
}
