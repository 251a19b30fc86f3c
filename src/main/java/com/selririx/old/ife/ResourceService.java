/*
 * Declares lookups from an int resource id to a string or string array.
 */
package com.selririx.old.ife;

// 服务类2
public interface ResourceService {
	public String String(int id);

	public String[] getStringArray(int id);
}
