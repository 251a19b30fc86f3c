// Stand-in for the cloud upload SDK's UploadManager (com.tencent.upload), written for this app's calls
// (SelririxApplication.authorize, old/activity/HomeVideoAdd). It posts the file as multipart/form-data
// (part "file") to the backend's selririxMobile/videoUpload.do and reports the "url" of its JSON reply.
// Uploads run one at a time on a shared HandlerThread, which also runs the listener.
package com.tencent.upload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.fastjson.JSON;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.UploadTask;
import com.tencent.upload.task.data.FileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UploadManager {
	public static final int ERROR_NOT_AUTHORIZED = -1;
	public static final int ERROR_IO = -2;
	private static final int TIME_OUT = 20 * 1000;

	private static String appId;
	private static String userId;
	private static String sign;
	private static Handler handler;

	private final Set<Integer> cancelled = Collections.synchronizedSet(new HashSet<Integer>());
	private volatile int currentTaskId;
	private volatile HttpURLConnection connection;

	/** Nothing is persisted here, so persistenceId is not used. */
	public UploadManager(Context context, String persistenceId) {
	}

	public static synchronized boolean authorize(String appId, String userId, String sign) {
		UploadManager.appId = appId;
		UploadManager.userId = userId;
		UploadManager.sign = sign;
		return true;
	}

	private static synchronized Handler handler() {
		if (handler == null || !handler.getLooper().getThread().isAlive()) {
			HandlerThread thread = new HandlerThread("upload");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}

	/** Returns at once; the listener hears of the upload on the upload thread. */
	public boolean upload(final UploadTask task) {
		return handler().post(new Runnable() {
			@Override
			public void run() {
				if (cancelled.contains(task.getTaskId())) {
					task.getListener().onUploadStateChange(ITask.TaskState.CANCEL);
				} else {
					send(task);
				}
			}
		});
	}

	/** The task, running or waiting, stops; its listener then only hears the CANCEL state. */
	public boolean cancel(int taskId) {
		cancelled.add(taskId);
		HttpURLConnection c = connection;
		if (c != null && currentTaskId == taskId) {
			c.disconnect();
		}
		return true;
	}

	private void send(UploadTask task) {
		IUploadTaskListener listener = task.getListener();
		String authSign;
		synchronized (UploadManager.class) {
			authSign = sign;
		}
		if (authSign == null || authSign.length() == 0) {
			listener.onUploadStateChange(ITask.TaskState.FAILED);
			listener.onUploadFailed(ERROR_NOT_AUTHORIZED, "未授权");
			return;
		}
		currentTaskId = task.getTaskId();
		try {
			String url = post(task);
			if (cancelled.contains(task.getTaskId())) {
				listener.onUploadStateChange(ITask.TaskState.CANCEL);
				return;
			}
			FileInfo info = new FileInfo();
			info.url = url;
			listener.onUploadStateChange(ITask.TaskState.SUCCEED);
			listener.onUploadSucceed(info);
		} catch (Exception e) {
			if (cancelled.contains(task.getTaskId())) {
				listener.onUploadStateChange(ITask.TaskState.CANCEL);
				return;
			}
			listener.onUploadStateChange(ITask.TaskState.FAILED);
			listener.onUploadFailed(ERROR_IO, String.valueOf(e.getMessage()));
		} finally {
			connection = null;
		}
	}

	/** Sends the file and returns the "url" of the reply. */
	private String post(UploadTask task) throws IOException {
		File file = new File(task.getFilePath());
		InputStream in = new FileInputStream(file);
		try {
			String boundary = "----upload" + System.currentTimeMillis();
			byte[] head = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			long total = file.length();
			String url = System.getProperty("selririx.root", "http://mobile.example/")
					+ "selririxMobile/videoUpload.do";
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(head.length + total + tail.length);
			task.getListener().onUploadStateChange(ITask.TaskState.SENDING);
			OutputStream out = conn.getOutputStream();
			out.write(head);
			byte[] buf = new byte[8192];
			long sent = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (cancelled.contains(task.getTaskId())) {
					throw new IOException("cancelled");
				}
				out.write(buf, 0, n);
				sent += n;
				task.getListener().onUploadProgress(total, sent);
			}
			out.write(tail);
			out.close();
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new IOException("HTTP " + status);
			}
			InputStream reply = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while ((n = reply.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			reply.close();
			String fileUrl = JSON.parseObject(body.toString("UTF-8")).getString("url");
			if (fileUrl == null || fileUrl.length() == 0) {
				throw new IOException("no url in reply");
			}
			return fileUrl;
		} finally {
			in.close();
			HttpURLConnection c = connection;
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
