/*
 * Extends JSONObject with lookups that catch JSONException, and with reflective copying of this
 * object's keys into a bean. toBean relies on containtKey to skip setters whose key is absent.
 */
package com.selririx.util;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展JSONObject，实现bean和json进行转换，也就是序列化和反序列化json
 * 
 * 
 */
public class ExJSONObject extends JSONObject {

	public ExJSONObject() {
		super();
	}

	public ExJSONObject(String jsonStr) throws Exception {
		super(jsonStr);
	}

	/**
	 * 判断是否包括指定的key
	 * 
	 * @param key
	 *            key
	 * @return 是否包含
	 */
	public boolean containtKey(String key) {
		// The result starts true and becomes false only when the exception message contains "No
		// value for", so any other JSONException leaves the key reported as present.
		boolean result = true;
		try {
			this.get(key);
		} catch (JSONException e) {
			if (e.getMessage().contains("No value for")) {
				result = false;
			}

		}
		return result;
	}

	/**
	 * 向ExJSONObject里添加字符串值
	 * 
	 * @param name
	 *            key
	 * @param value
	 *            value
	 */
	public void putValue(String name, String value) {
		try {
			this.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据key，取出String类型value
	 * 
	 * @param name
	 * @return
	 */
	public String getValue(String name) {
		String value = null;
		try {
			value = this.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 如果是一个bean，根据json的key，反序列化出对这的bean
	 * 
	 * @param beanClass
	 *            bean的类对象
	 * @return bean
	 */
	@SuppressWarnings("unchecked")
	public Object toBean(Class beanClass) {
		// 得到bean的方法
		Method[] methods = beanClass.getMethods();
		try {
			Object object = beanClass.newInstance();

			for (Method method : methods) {
				// 得到set方法
				String methodName = method.getName();
				// Each public setter, inherited ones included, maps to a key by dropping "set" and
				// lowering the first letter: setTeacherId reads "teacherId". A non-String setter
				// parameter or a missing no-arg constructor throws, and the whole call returns
				// null.
				if (methodName.startsWith("set")) {
					// 得到json的对应key
					String key = methodName.substring(3);
					String firstC = key.substring(0, 1);
					key = key.replaceFirst(firstC, firstC.toLowerCase());

					if (containtKey(key)) {
						method.invoke(object, getString(key));
					}
				}

			}
			return object;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

}
