/*
 * Calls the chat contact endpoints through the HttpHelper inherited from OldBaseDao. Each method
 * builds a fastjson JSONObject of parameters and lets the application singleton add auth fields.
 * GET requests encode those parameters into the URL, while POST requests send them as the body.
 * The save methods also leave the last response in the inherited result field, and the list fetch
 * sets it as well. Every method blocks until its response arrives.
 */
package com.selririx.android.lapp.model.dao;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.model.entity.UserContactEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ChatDao extends OldBaseDao {

    private Context context;

    /**
     * Taken from the application singleton when the DAO is created; every request passes its
     * params to app.setAuth before sending.
     */
    private SelririxApplication app = SelririxApplication.getInstance();

    private static final String PARAM_MASTER = "master";
    private static final String PARAM_FRIEND = "friend";

    public ChatDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Converts the whole entity to JSON with fastjson and posts it with auth fields added,
     * returning the raw response, which is also stored in result.
     */
    public String newOrUpdateTeacherConcat(UserContactEntity concat) {
        JSONObject param = (JSONObject) JSON.toJSON(concat);
        app.setAuth(param);
        String url = Api.newOrUpdateTeacherConcat();
        result = http.post(context, url, param);
        return result;
    }

    /**
     * Student counterpart of the teacher save; calling setAuth after the URL lookup changes
     * nothing, since the params are sent only after both steps.
     */
    public String newOrUpdateStudentConcat(UserContactEntity concat) {
        JSONObject param = (JSONObject) JSON.toJSON(concat);
        String url = Api.newOrUpdateStudentConcat();
        app.setAuth(param);
        result = http.post(context, url, param);
        return result;
    }

    /**
     * GETs the contacts of one master, with the params encoded into the URL. The list stays empty
     * when the response is null, when it has an errorCode key, or when any step throws; otherwise
     * the array under list is parsed into entities.
     */
    public List<UserContactEntity> getTeacherConcats(int master) {
        List<UserContactEntity> returnList = new ArrayList<UserContactEntity>();
        try {
            JSONObject param = new JSONObject();
            param.put(PARAM_MASTER, master);
            app.setAuth(param);
            String url = Api.getTeacherConcats() + http.encodeParam(param.toJSONString());
            result = http.get(context, url, null);
            if (result != null) {
                JSONObject rsJson = JSONObject.parseObject(result);
                // 返回错误码时保留空列表
                if (!rsJson.containsKey("errorCode")) {
                    returnList = JSON.parseArray(rsJson.getJSONArray(LIST).toJSONString(), UserContactEntity.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnList;
    }

    /**
     * Returns the raw response for the given hxAccount as it is, or the empty string if building
     * or sending the request throws.
     */
    public String getConcatTeacherName(String hxAccount) {
        String s = "";
        try {
            JSONObject param = new JSONObject();
            param.put("hxAccount", hxAccount);
            app.setAuth(param);
            String url = Api.getConcatTeacherName() + http.encodeParam(param.toJSONString());
            s = http.get(context, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Same as getConcatTeacherName, but against the student name endpoint.
     */
    public String getConcatStudentrName(String hxAccount) {
        String s = "";
        try {
            JSONObject param = new JSONObject();
            param.put("hxAccount", hxAccount);
            app.setAuth(param);
            String url = Api.getConcatStudentName() + http.encodeParam(param.toJSONString());
            s = http.get(context, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Runs the delete POST on a new thread but blocks in task.get() until it finishes, so the
     * caller waits as it would with a direct call. It returns true only when errorCode reads as 0,
     * and fastjson's getIntValue also gives 0 when the key is absent. Interruption or any
     * exception inside call returns false.
     */
    public boolean deleteConcat(final int id) {
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean returnValue = false;
                JSONObject param = new JSONObject();
                app.setAuth(param);
                param.put("id", id);
                String url = Api.deleteTeacherConcat();
                String rs = http.post(context, url, param);
                JSONObject jsonObject = JSON.parseObject(rs);
                int errorCode = jsonObject.getIntValue("errorCode");
                if (errorCode == 0) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }

                return returnValue;
            }
        });
        new Thread(task).start();

        try {
            return task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return false;
    }
}
