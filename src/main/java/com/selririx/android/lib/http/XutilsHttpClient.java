package com.selririx.android.lib.http;

import com.lidroid.xutils.HttpUtils;

/**
 * Lazily builds one HttpUtils client; the synchronized getter makes concurrent first calls share a
 * single instance, configured for UTF-8 response text and zero cache expiry.
 */
public class XutilsHttpClient {
	private static HttpUtils client;
	/**
	 * 10 * 1000 ms is 10 seconds, used for both the constructor timeout and the socket timeout.
	 */
	private static final int REQUEST_TIME_OUT = 10 * 1000;

	public static synchronized HttpUtils getInstence() {
		if (client == null) {
			client = new HttpUtils(REQUEST_TIME_OUT);
			client.configSoTimeout(REQUEST_TIME_OUT);
			client.configResponseTextCharset("UTF-8");
            client.configCurrentHttpCacheExpiry(0);
            client.configDefaultHttpCacheExpiry(0);

		}
		return client;
	}
}
