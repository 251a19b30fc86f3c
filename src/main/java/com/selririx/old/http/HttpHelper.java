/*
 * Thin wrappers that send requests through HttpManager and return the reply as text or as a
 * stream. post sends a JSON object as a UTF-8 string body. get turns any object into JSON,
 * URL-encodes it and appends it to the address. GetInputStream hands back the raw body only on
 * status 200. Every method catches its own failures, logs them under the "HTTP" tag and returns
 * null, so callers check for null instead of catching.
 */
package com.selririx.old.http;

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
import com.selririx.android.lapp.utils.HttpManager;

/**
 * One eagerly created instance with no fields of its own, so every caller shares it.
 */
public class HttpHelper {

	/**
	 * Created when the class loads, and the private constructor leaves getInstance as the only way
	 * to reach it.
	 */
	private static HttpHelper instance = new HttpHelper();
	private HttpHelper(){}
	public static HttpHelper getInstance(){
		return instance;
	}
	
	/**
	 * Used only by encodeParam.
	 */
	private static final String UTF8 = "utf-8";
	private static final String LOG_TAG = "HTTP";
	
	/**
	 * 传递JSONObject 这时规范写法
	 * @param context
	 * @param cmd
	 * @param params
	 * @return
	 */
	public String post(Context context, String cmd, JSONObject params) {
		// Any exception, including a null params, is logged and turns into a null result. The body
		// is read whatever the HTTP status is.
		HttpPost post = new HttpPost(cmd);
		String result = null;
		try {
			// The body is declared as UTF-8, so non-ASCII values in params reach the server
			// intact.
			post.setEntity(new StringEntity(params.toJSONString(), "UTF-8"));
			HttpResponse response = HttpManager.execute(context, post);
			result = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			Log.v(LOG_TAG, "POST请求出错", e);
		}
		return result;
	}
	
	/**
	 * cmd,接口地址
	 * param,请求参数(一般为JavaBean转换字符串)
	 */
	public String get(Context context, String cmd, Object param) {
		
		// The JSON of param is URL-encoded and appended straight onto cmd with no separator, so
		// cmd must already end where the value goes.
		if (param != null) {
			// For example, with cmd ending in "param=" and an object that serializes to {"a":1},
			// the request goes to that address followed by %7B%22a%22%3A1%7D.
			cmd += encodeParam(JSON.toJSONString(param));
		}
		HttpGet get = new HttpGet(cmd);
		String result = null;
		try {
			HttpResponse response = HttpManager.execute(context, get);
			// As in post, the body comes back for any status, and null comes back only on an
			// exception.
			result = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			Log.v(LOG_TAG, "GET请求出错", e);
		}

		return result;
	}

	/**
	 * 以GET方式获取请求结果 返回值为输入流 src为地址
	 * 
	 * @param context
	 * @param src
	 * @return
	 */
	public InputStream GetInputStream(Context context, String src) {
		HttpGet get = new HttpGet(src);
		InputStream is = null;
		try {
			HttpResponse response = HttpManager.execute(context, get);
			// Only status 200 gives a stream, and the caller must close it. Any other status or
			// failure returns null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
			}
		} catch (Exception e) {
			Log.v(LOG_TAG, "GET请求获取输入流出错", e);
		}
		return is;
	}

	/**
	 * 采用utf8格式 编码
	 * 
	 * @param param
	 * @return
	 */
	public String encodeParam(String param) {
		try {
			// utf-8 is always supported, but if encoding ever fails the unencoded text is
			// returned.
			param = URLEncoder.encode(param, UTF8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return param;
	}
}
