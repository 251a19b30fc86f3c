/*
 * Performs blocking HTTP requests through Apache HttpClient behind one eagerly created instance.
 * PostJson, GetJson and GetString each wrap the request in a FutureTask, start it on a new Thread
 * and wait in get(). The caller receives the reply synchronously while the network work runs on
 * the new thread. GetInputStream instead runs on the caller's own thread. Each request gets a
 * fresh client from getHttpClient, so no connection is reused across calls, and a non-200 status
 * yields null rather than an exception.
 */
package com.selririx.old.http;

import com.selririx.old.util.ExJSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class Http {
	/**
	 * Created during class loading, so getInstance never returns null and needs no locking.
	 */
	private static Http instance=new Http();
	private HttpClient httpClient;
	private HttpParams httpParams;
	private Http() {
		super();
	}
	public static Http getInstance(){
		return instance;
	}
	public ExJSONObject PostJson(final String url, final String jsonParam) throws Exception{
		FutureTask<ExJSONObject> mTask = new FutureTask<ExJSONObject>(new Callable<ExJSONObject>() {

			@Override
			public ExJSONObject call() throws Exception {
				HttpClient httpClient = getHttpClient();
				HttpPost httppost = new HttpPost(url);
				// The JSON string is sent as the raw body in UTF-8; no content-type header is set
				// here.
				httppost.setEntity(new StringEntity(jsonParam, "UTF-8"));
				HttpResponse response = httpClient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return new ExJSONObject(EntityUtils.toString(response.getEntity()));
				}
				return null;
			}
		});
		new Thread(mTask).start();
		// Exceptions raised inside call reach the caller wrapped in ExecutionException, and get
		// waits with no limit of its own beyond the client's timeouts.
		return mTask.get();
	}
	public ExJSONObject GetJson(final String url,final String jsonParam) throws Exception{
		FutureTask<ExJSONObject> mTask = new FutureTask<ExJSONObject>(new Callable<ExJSONObject>() {

			@Override
			public ExJSONObject call() throws Exception {
				HttpClient httpClient = getHttpClient();
				// The whole JSON is URL-encoded and appended directly, so url must already end
				// with something like "?data="; for example {"a":1} becomes %7B%22a%22%3A1%7D.
				String param = URLEncoder.encode(jsonParam, "UTF-8");
				HttpGet get = new HttpGet(url + param);
				HttpResponse response = httpClient.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String s = EntityUtils.toString(response.getEntity());
					ExJSONObject json = null;
					// A body of the literal text "null" returns null instead of being parsed, just
					// like a non-200 reply.
					if (!"null".equals(s)) {
						json = new ExJSONObject(s);
					}
					return json;
				}
				return null;
			}
		});
		new Thread(mTask).start();
		return mTask.get();
	}
	/**
	 * Serializes through toString and delegates, so the string overload's encoding applies.
	 */
	public ExJSONObject GetJson(String url,ExJSONObject jsonParam) throws Exception{
		return GetJson(url, jsonParam.toString());
	}
	public String GetString(final String url,final String jsonParam) throws Exception{
		FutureTask<String> mTask = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {
				HttpClient httpClient = getHttpClient();
				String param =jsonParam;
				// A null parameter appends nothing, so the URL is requested exactly as given.
				if(jsonParam==null){
					param="";
				}else{
					param = URLEncoder.encode(jsonParam, "UTF-8");
				}
				HttpGet get = new HttpGet(url + param);
				HttpResponse response = httpClient.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(response.getEntity());
				}
				return null;
			}
		});
		new Thread(mTask).start();
		return mTask.get();
	}
	/**
	 * Returns the entity's open content stream, which the caller must read; protocol and I/O
	 * errors are logged and turn into null.
	 */
	public InputStream GetInputStream(String url){
		HttpClient httpClient = getHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(get);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				return response.getEntity().getContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return  null;
	}
	/**
	 * Builds new params and a new client on every call, in locals, not in the shared fields; each
	 * request uses the client returned to it. Connect and read timeouts are 20000 ms (20 s), with an 8192-byte socket buffer.
	 */
	private HttpClient getHttpClient() {
		HttpParams httpParams=new BasicHttpParams(); 
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		// 设置重定向
		HttpClientParams.setRedirecting(httpParams, true);
		// 设置 user agent
		String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
		HttpProtocolParams.setUserAgent(httpParams, userAgent);

		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}
}
