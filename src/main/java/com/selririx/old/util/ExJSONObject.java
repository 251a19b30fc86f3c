/*
 * Extends JSONObject with wrappers that swallow JSONException, a key-presence test, and a
 * reflective copy of its values into a bean through its setters.
 */
package com.selririx.old.util;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ExJSONObject extends JSONObject {
	public ExJSONObject() {
		super();
	}
	
	public ExJSONObject(String str) throws Exception {
		super(str);
	}
	/**
	 * 判断当前JSONObject是否包加指定的key
	 * @param key
	 * @return
	 */
	public boolean containtKey(String key) {
		// Only an exception whose message contains "No value for" counts as absent; any other
		// JSONException still returns true.
		try {
			get(key);
		} catch (JSONException e) {
			if(e.getMessage().contains("No value for")) {
				return false;
			}
		}
		
		return true;
	}
	/**
	 * 向当前JSONObject对象追加key = value
	 * 该方法主要处理JSONObject函数中throease Exception
	 * @param key
	 * @param value
	 */
	public void putValue(String key, String value) {
		try {
			put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取key对应的value，并把value转换成string
	 * 该方法主要处理JSONObject函数中throease Exception
	 * @param key
	 */
	public String getValue(String key) {
		// Stays null when the key is missing, after the trace is printed.
		String value = null;
		try {
			value = getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 根据JavaBean里面的属性和当前对象key 进行批量赋值
	 * @param clazz 需要处理的JavaBean类型
	 * @return
	 */
	public Object toBean(Class clazz) {
		
		// getMethods includes inherited public setters, and each setX maps to key x; for example,
		// setTeacherId reads teacherId. Values are passed as String, so a setter taking another
		// type makes invoke throw, and the whole result becomes null.
		Method[] methods = clazz.getMethods();
		Object obj = null;
		try {
			obj = clazz.newInstance();
			for (Method md : methods) {
				String methoName = md.getName();
				if(methoName.startsWith("set")){
					methoName = methoName.substring(3);
					String firstName = methoName.substring(0, 1);
					methoName = methoName.replaceFirst(firstName, firstName.toLowerCase());
					if(containtKey(methoName)) {
						md.invoke(obj, getString(methoName));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

}
