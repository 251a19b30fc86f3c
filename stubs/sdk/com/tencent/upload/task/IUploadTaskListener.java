// Stand-in for the cloud upload SDK's IUploadTaskListener (com.tencent.upload). UploadManager calls it
// on its upload thread, which has a Looper.
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {
	void onUploadSucceed(FileInfo result);

	void onUploadStateChange(ITask.TaskState state);

	void onUploadProgress(long totalSize, long sendSize);

	void onUploadFailed(int errorCode, String errorMsg);
}
