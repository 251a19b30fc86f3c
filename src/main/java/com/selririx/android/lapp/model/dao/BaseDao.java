/*
 * Implements the xUtils RequestCallBack success and failure hooks with empty bodies, so any
 * response or error passed in is ignored.
 */
package com.selririx.android.lapp.model.dao;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class BaseDao extends RequestCallBack {

    @Override
    public void onSuccess(ResponseInfo responseInfo) {

    }

    @Override
    public void onFailure(HttpException error, String msg) {
    }
}
