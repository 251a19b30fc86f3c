// Stand-in for the cloud upload SDK's FileInfo (com.tencent.upload): where the uploaded file is served.
package com.tencent.upload.task.data;

public class FileInfo {
	public String url;
}
