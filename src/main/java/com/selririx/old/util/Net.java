/*
 * Fetches a URL as a stream by passing it to the shared Http instance.
 */
package com.selririx.old.util;

import android.content.Context;

import com.selririx.old.http.Http;

import java.io.InputStream;

public class Net {

	// 下载资源；失败时返回null，调用方负责关闭流
	public InputStream downloadResource(Context context, String url) {
		return Http.getInstance().GetInputStream(url);
	}
}
