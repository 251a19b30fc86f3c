/*
 * Sends chat contact records to the server and reads them back. Each request builds a fastjson
 * JSONObject and passes it to app.setAuth before sending through the HttpHelper inherited from
 * BaseDao. GET calls append the encoded JSON to a URL ending in "?data=", and POST calls send it
 * as the body. The read and delete methods catch their own errors and return a fallback, but the
 * two save methods let exceptions propagate.
 */
package com.selririx.old.dao;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.old.entity.UserConcatEntity;
import com.selririx.old.http.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ChatDao extends BaseDao {
	private static final String PARAM_MASTER = "master";
	private static final String PARAM_FRIEND = "friend";
	private SelririxApplication app = SelririxApplication.getInstance();
	private Context context;

	public ChatDao(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 新增或建立老师用户间联系方式
	 */
	public String newOrUpdateTeacherConcat(UserConcatEntity entity) {
		// The entity's properties become the body fields; result keeps the raw server reply for
		// the caller to interpret.
		JSONObject param = (JSONObject) JSON.toJSON(entity);
		String url = Api.newOrUpdateTeacherConcat();
		app.setAuth(param);
		result = http.post(context, url, param);
		return result;
	}

	/**
	 * 新增或建立学生用户间联系方式
	 */
	public String newOrUpdateStudentConcat(UserConcatEntity entity) {
		JSONObject param = (JSONObject) JSON.toJSON(entity);
		String url = Api.newOrUpdateStudentConcat();
		app.setAuth(param);
		result = http.post(context, url, param);
		return result;
	}

	/**
	 * Returns an empty list, never null, when the reply is null, carries an errorCode key or
	 * cannot be read; a reply with no "list" array ends in an exception that is caught here.
	 */
	public List<UserConcatEntity> getTeacherConcats(int master) {
		List<UserConcatEntity> returnList = new ArrayList<UserConcatEntity>();
		try {
			JSONObject param = new JSONObject();
			param.put(PARAM_MASTER, master);
			app.setAuth(param);
			String url = Api.getTeacherConcats() + http.encodeParam(param.toJSONString());
			result = http.get(context, url, null);
			if (result != null) {
				JSONObject rsJson = JSONObject.parseObject(result);
				if (!rsJson.containsKey("errorCode")) {
					returnList = JSON.parseArray(rsJson.getJSONArray(LIST).toJSONString(), UserConcatEntity.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnList;
	}
	
	/**
	 * Returns "" only if building or sending the request throws; otherwise it returns whatever
	 * http.get returned.
	 */
	public String getConcatTeacherName(String hxAccount) {
		String response = "";
		try {
			JSONObject param = new JSONObject();
			param.put("hxAccount", hxAccount);
			app.setAuth(param);
			String url = Api.getConcatTeacherName() + http.encodeParam(param.toJSONString());
			response = http.get(context, url, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}
	
	public String getConcatStudentrName(String hxAccount) {
		String response = "";
		try {
			JSONObject param = new JSONObject();
			param.put("hxAccount", hxAccount);
			app.setAuth(param);
			String url = Api.getConcatStudentName() + http.encodeParam(param.toJSONString());
			response = http.get(context, url, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * The POST runs on a new thread, but mTask.get blocks the calling thread until it finishes, so
	 * the result is still synchronous.
	 */
	public boolean deleteConcat(final int id) {
		FutureTask<Boolean> mTask = new FutureTask<Boolean>(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				JSONObject param = new JSONObject();
				param.put("id", id);
				app.setAuth(param);
				JSONObject rsJson = JSONObject.parseObject(http.post(context, Api.deleteTeacherConcat(), param));
				// fastjson's getIntValue reads a missing errorCode as 0, so a reply without that
				// key also counts as success.
				return rsJson.getIntValue("errorCode") == 0 ? true : false;
			}
		});
		new Thread(mTask).start();
		try {
			return mTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			// Any exception thrown inside call arrives here as ExecutionException and leads to the
			// false below.
			e.printStackTrace();
		}
		return false;
	}

}
