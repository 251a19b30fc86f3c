// Stand-in for the cloud upload SDK's VideoUploadTask (com.tencent.upload), written for
// old/activity/HomeVideoAdd's call.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.UploadTask;

public class VideoUploadTask extends UploadTask {

	/** Only the file is sent: the title, the description and the number are not used here. */
	public VideoUploadTask(String filePath, String title, String desc, long attr,
			IUploadTaskListener listener) {
		super(filePath, listener);
	}
}
