/*
 * Downloads a URL into update.apk in the app folder on external storage and reports byte progress
 * to a dialog. StoreUtil.checkTmpFile must pass before any connection is opened. The call blocks
 * until the whole body is read.
 */
package com.selririx.old.util;

import android.app.ProgressDialog;
import android.os.Environment;

import com.selririx.old.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新
 */
public class VersionUtil {

	/**
	 * 下载更新文件到应用目录，同时更新进度条。在后台线程调用
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		String dir = Environment.getExternalStorageDirectory() + Constant.SD_ROOT_DIR;
		if (!StoreUtil.checkTmpFile(dir)) {
			throw new IOException("找不到SD卡");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		// The dialog's maximum is the length the server declares, in bytes, and setProgress below
		// counts written bytes against it.
		pd.setMax(conn.getContentLength());
		File file = new File(dir, "update.apk");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} finally {
			// The streams and the connection are closed even when a read or write throws, and the
			// exception still reaches the caller.
			fos.close();
			is.close();
			conn.disconnect();
		}
		return file;
	}
}
