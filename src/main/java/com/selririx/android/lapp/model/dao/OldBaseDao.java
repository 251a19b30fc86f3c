package com.selririx.android.lapp.model.dao;

import android.content.Context;

import com.selririx.android.lapp.utils.HttpHelper;

/**
 * 数据访问的基础类
 *
 */
public class OldBaseDao {

    /**
     * Every subclass request goes through this HttpHelper instance.
     */
    protected HttpHelper http = HttpHelper.getInstance();

    /**
     * the field of return result
     */
    protected String LIST = "list";
    // 返回结果集
    protected String result;
    /** 上下文 */
    protected Context context;

    /**
     * The context is stored for subclasses. ChatDao passes its own copy to every http call.
     */
    public OldBaseDao(Context context) {
        this.context = context;
    }
}
