/*
 * Sends GET and POST requests through the shared xUtils client from XutilsHttpClient, pairing the
 * token with the caller's listener in an ExRequestCallback that receives the response. A JSON
 * payload travels as one URL-encoded "data" parameter, in the query string for GET and in the body
 * for POST. Exceptions thrown while building or sending are printed and swallowed, so callers see
 * no error from these methods.
 */
package com.selririx.android.lib.http;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;

public class Http {

    /**
     * Overwritten on every call with the same shared client.
     */
    private static HttpUtils httpUtils = null;

    public static void get(Token token, String url, JSONObject jo, OnRequestListener callback) {
        try {
            // A payload {"a":1} gives url?data=%7B%22a%22%3A1%7D; url must not already carry a
            // query, since "?" is appended unconditionally. A null jo sends url unchanged.
            String requestUrl = jo != null ?
                    url + "?" + "data=" + URLEncoder.encode(jo.toJSONString(), "UTF-8") : url;
            get(token,requestUrl, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void get(Token token,String url, OnRequestListener callback) {
        httpUtils = XutilsHttpClient.getInstence();
        ExRequestCallback reqcall = new ExRequestCallback(token, callback);
        try {
            httpUtils.send(HttpRequest.HttpMethod.GET, url, reqcall);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void post(Token token, String url, JSONObject jo,
                            OnRequestListener callback) {
        httpUtils = XutilsHttpClient.getInstence();
        ExRequestCallback reqcall = new ExRequestCallback(token, callback);
        RequestParams params = new RequestParams();
        try {

            // A null jo throws here and is caught, so no request is sent.
            params.addBodyParameter("data",
                    URLEncoder.encode(jo.toJSONString(), "UTF-8"));
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, reqcall);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
