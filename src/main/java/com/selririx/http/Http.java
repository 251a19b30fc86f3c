package com.selririx.http;

import com.selririx.util.ExJSONObject;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Singleton wrapper; each request builds a fresh client through getHttpClient.
 */
public class Http {

	private static Http instance = new Http();
	private HttpClient httpClient;
	private HttpParams httpParams;

	private Http() {
	}

	/**
	 * http单例调用
	 * 
	 * @return Http
	 */
	public static Http getInstance() {
		return instance;
	}

	/**
	 * post 请求 json方式，返回JSONObject
	 * 
	 * @param url
	 *            url
	 * @param jsonParam
	 *            参数对象
	 * @return JSONObject
	 * @throws UnsupportedEncodingException
	 *             UnsupportedEncodingException
	 * @throws ClientProtocolException
	 *             ClientProtocolException
	 * @throws IOException
	 *             IOException
	 * @throws JSONException
	 *             JSONException
	 */
	public ExJSONObject PostJson(final String url, final String jsonParam)
			throws Exception {
		// The request runs on a new thread, but future.get() blocks the caller until it finishes.
		// Any exception thrown inside comes back wrapped in an ExecutionException.
		FutureTask<ExJSONObject> future = new FutureTask<ExJSONObject>(
				new Callable<ExJSONObject>() {

					@Override
					public ExJSONObject call() throws Exception {
						ExJSONObject object = null;
						HttpClient httpClient = getHttpClient();
						HttpPost httppost = new HttpPost(url);
						StringEntity jsonEnty = new StringEntity(jsonParam,
								HTTP.UTF_8);
						httppost.setEntity(jsonEnty);
						HttpResponse response = httpClient.execute(httppost);
						// Any status other than 200 returns null instead of throwing.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							object = new ExJSONObject(
									EntityUtils
											.toString(response.getEntity()));
						}
						return object;
					}
				});
		new Thread(future).start();
		return future.get();
	}

	/**
	 * get请求，传入json串
	 * 
	 * @param url
	 *            url
	 * @param jsonParam
	 *            json串参数
	 * @return jsonObject
	 * @throws ClientProtocolException
	 *             ClientProtocolException
	 * @throws IOException
	 *             IOException
	 * @throws JSONException
	 *             JSONException
	 */
	public ExJSONObject GetJson(final String url, final String jsonParam)
			throws Exception {
		// Same blocking behavior as PostJson: a worker thread runs the request and the caller
		// waits on get().
		FutureTask<ExJSONObject> future = new FutureTask<ExJSONObject>(
				new Callable<ExJSONObject>() {

					@Override
					public ExJSONObject call() throws Exception {
						ExJSONObject object = null;
						HttpClient httpClient = getHttpClient();
						String param = URLEncoder.encode(jsonParam, HTTP.UTF_8);
						// The encoded JSON is appended directly to the url. The url must therefore
						// end where the parameter belongs, such as after "=" or "/".
						HttpGet get = new HttpGet(url + param);
						HttpResponse response = httpClient.execute(get);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(response
									.getEntity());
							// A body that is the literal text "null" yields null rather than a
							// parse error.
							if (!"null".equals(result)) {
								object = new ExJSONObject(result);
							}
						}
						return object;
					}
				});
		new Thread(future).start();
		return future.get();
	}

	/**
	 * get请求，传入ExJsonObject
	 * 
	 * @param url
	 *            url
	 * @param jsonParam
	 *            json串参数
	 * @return jsonObject
	 * @throws ClientProtocolException
	 *             ClientProtocolException
	 * @throws IOException
	 *             IOException
	 * @throws JSONException
	 *             JSONException
	 */
	public ExJSONObject GetJson(final String url, final ExJSONObject jsonParam)
			throws Exception {
		return this.GetJson(url, jsonParam.toString());
	}

	/**
	 * get请求方式
	 * 
	 * @param url
	 *            url
	 * @param jsonParam
	 *            参数对象
	 * @return String
	 * @throws ClientProtocolException
	 *             ClientProtocolException
	 * @throws IOException
	 *             IOException
	 */
	public String GetString(final String url, final String jsonParam)
			throws Exception {
		FutureTask<String> future = new FutureTask<String>(
				new Callable<String>() {

					@Override
					public String call() throws Exception {
						String result = null;
						HttpClient httpClient = getHttpClient();
						String param = "";
						// A null parameter appends nothing, so the url is requested as given.
						if (jsonParam == null) {
							param = "";
						} else {
							param = URLEncoder.encode(jsonParam, HTTP.UTF_8);
						}
						HttpGet get = new HttpGet(url + param);
						HttpResponse response = httpClient.execute(get);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							result = EntityUtils
									.toString(response.getEntity());
						}
						return result;
					}
				});
		new Thread(future).start();
		return future.get();
	}

	/**
	 * 从网络获取Stream
	 * 
	 * @param url
	 * @return
	 */
	public InputStream GetInputStream(String url) {
		// Unlike the other calls, this runs on the caller's thread. The caller must close the
		// returned stream. Returns null on a non-200 status or an I/O error.
		HttpClient httpClient = getHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return response.getEntity().getContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 生成httpClient
	 * 
	 * @return 返回httpClient
	 */
	private HttpClient getHttpClient() {

		// Every call builds new params and a new client in locals, not in the shared fields, and
		// each request uses the client returned to it. Connect and socket read timeouts are each
		// 20000 ms, which is 20 s.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000); // 连接超时，单位ms
		HttpConnectionParams.setSoTimeout(httpParams, 20000); // 请求超时
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192); // 设置Socket缓存大小
		HttpClientParams.setRedirecting(httpParams, true); // 设置是否重定向
		String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; "
				+ "zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
		HttpProtocolParams.setUserAgent(httpParams, userAgent);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		return httpClient;
	}

}
