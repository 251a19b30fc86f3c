// Stand-in for the cloud upload SDK's ITask (com.tencent.upload), written for this app's calls.
package com.tencent.upload.task;

public interface ITask {
	enum TaskState {
		SENDING, SUCCEED, FAILED, CANCEL
	}

	int getTaskId();
}
