/*
 * Base for data-access classes; subclasses inherit the HttpHelper singleton, the Context, a result
 * string and the "list" key.
 */
package com.selririx.old.dao;

import android.content.Context;

import com.selririx.old.http.HttpHelper;

public class BaseDao {
	protected HttpHelper http = HttpHelper.getInstance();
	protected String result;
	protected String LIST = "list";
	protected Context context;
	public BaseDao(Context context) {
		super();
		this.context = context;
	}
}
