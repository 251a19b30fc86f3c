// Stand-in for the cloud upload SDK's UploadTask (com.tencent.upload): a file to upload and its listener.
package com.tencent.upload.task;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class UploadTask implements ITask {
	private static final AtomicInteger nextId = new AtomicInteger(1);

	private final int taskId = nextId.getAndIncrement();
	private final String filePath;
	private final IUploadTaskListener listener;

	protected UploadTask(String filePath, IUploadTaskListener listener) {
		this.filePath = filePath;
		this.listener = listener;
	}

	@Override
	public int getTaskId() {
		return taskId;
	}

	public String getFilePath() {
		return filePath;
	}

	public IUploadTaskListener getListener() {
		return listener;
	}
}
