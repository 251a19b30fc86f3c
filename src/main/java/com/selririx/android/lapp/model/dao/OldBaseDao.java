package com.selririx.android.lapp.model.dao;

import android.content.Context;

import com.selririx.android.lapp.utils.Http1;

/**
 * 数据访问的基础类
 *
 */
public class OldBaseDao {

    /**
     * Every subclass request goes through this Http1 instance.
     */
    protected Http1 http = Http1.getInstance();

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
