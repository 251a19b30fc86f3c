/*
 * Returns a new random UUID string on each call.
 */
package com.selririx.old.util;

import java.util.UUID;

public class UUIDGenerator {

	// 用作文件名
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
