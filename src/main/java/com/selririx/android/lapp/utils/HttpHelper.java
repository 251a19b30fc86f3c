/*
 * Sends GET and POST requests through HttpManager.execute and turns the replies into text or a
 * stream. POST carries a JSON body; GET carries its JSON as a URL-encoded suffix. The single
 * instance holds no request state, so one object serves every caller.
 */
package com.selririx.android.lapp.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Eager singleton. Every method logs failures and returns null rather than throwing.
 */
public class HttpHelper {
	private static final String UTF8  = "utf-8";
	private static final String LOG_TAG = "HTTP";
	/**
	 * Created when the class loads, so getInstance needs no lock and never returns null.
	 */
	private static HttpHelper instance = new HttpHelper();

	private HttpHelper(){
	}

	public static HttpHelper getInstance(){
		return instance;
	}

	/**
	 * A null result means an exception, logged at verbose level; callers can't tell a failed send
	 * from a failed read.
	 */
	public String post(Context context, String url, JSONObject params) {
		HttpPost httpPost = new HttpPost(url);
		String result = null;

		try {
			// Body is the JSON text in UTF-8. A null params throws inside the try, so the result
			// is null.
			httpPost.setEntity(new StringEntity(params.toJSONString(), UTF8));
			HttpResponse httpResponse = HttpManager.execute(context, httpPost);
			// The body is read whatever the status code.
			result = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			Log.v(LOG_TAG, "POST请求出错", e);
		}

		return result;


	}

	/**
	 * @param object 接受的object将通过fastjson转换成json字符串
	 */
	public String get(Context context, String url, Object object){
		// With a null object the url is sent unchanged. Example: {"id":3} encodes to
		// %7B%22id%22%3A3%7D, so a url ending "?p=" becomes "?p=%7B%22id%22%3A3%7D".
		if (object != null) {
			// Encoded JSON is appended with no separator, so url must already end in the query
			// prefix.
			url += encodeParam(JSON.toJSONString(object));
		}
		HttpGet httpGet = new HttpGet(url);
		String result = null;

		try {
			HttpResponse httpResponse = HttpManager.execute(context, httpGet);
			result = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			Log.v(LOG_TAG, "GET请求出错", e);
		}

		return result;
	}

	public InputStream GetInputStream(Context context, String imageUrl)
	{
		// Stays null unless the status check passes, so every failure reaches the same null
		// return.
		InputStream is = null;

		HttpGet get = new HttpGet(imageUrl);
		try
		{
			HttpResponse response = HttpManager.execute(context, get);
			// Only status 200 yields a stream; any other status returns null. The caller then owns
			// the stream.
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
			{
				is = response.getEntity().getContent();
			}
		}
		catch (Exception e)
		{
			Log.v(LOG_TAG, "GET请求获取输入流出错", e);
		}

		return is;
	}

	/**
	 * Form encoding in UTF-8: spaces become + and reserved characters %XX. Every Java platform
	 * supports UTF-8, so the catch doesn't run; if it did, param would come back unencoded.
	 */
	public String encodeParam(String param) {
		try {
			param = URLEncoder.encode(param, UTF8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return param;
	}
}
