// Stand-in for xUtils 2 HttpRequest (com.lidroid.xutils), written for this app's calls: the method enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
