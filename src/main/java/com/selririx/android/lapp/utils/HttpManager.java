/*
 * Builds one HTTP client lazily on first use and runs every request through it, so all callers
 * share one pooled connection manager and one set of timeouts. getClient is synchronized, so
 * threads that race on the first call still end up with a single client, and execute blocks the
 * calling thread until the client returns the response.
 */
package com.selririx.android.lapp.utils;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One shared client for the blocking HttpHelper calls of both packages; safe to use from several
 * threads at once. Call it off the main thread.
 */
@SuppressWarnings("deprecation")
public class HttpManager {
	/**
	 * Twenty seconds, used as both the connect timeout and the socket read timeout, so a stalled
	 * read also fails after 20 s.
	 */
	private static final int TIME_OUT = 20 * 1000;
	private static HttpClient client;

	private static synchronized HttpClient getClient() {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
			HttpConnectionParams.setSoTimeout(params, TIME_OUT);
			HttpConnectionParams.setSocketBufferSize(params, 8192);
			HttpClientParams.setRedirecting(params, true);
			// The pooling manager keeps connections for reuse across requests, and the client
			// follows redirects itself.
			client = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
		}
		return client;
	}

	/** The caller must consume the reply's entity, which frees the connection. */
	public static HttpResponse execute(Context context, HttpUriRequest request) throws IOException {
		return getClient().execute(request);
	}
}
