/*
 * Public-field holder for ID, duration, title, filePath and size, with no accessors.
 */
package com.selririx.old.domain;

public class VideoEntity {
	public int ID;
	public int duration;
	public String title;
	public String filePath;
	public int size;
}
