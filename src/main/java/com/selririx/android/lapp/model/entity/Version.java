/*
 * Holds the latest version's number, summary and download path. versionNo is text, so
 * String.compareTo puts "1.10" before "1.9", comparing characters, not numbers.
 */
package com.selririx.android.lapp.model.entity;

/**
 * The latest app version; filePath is the apk address.
 */
public class Version {
	private String versionNo;
	private String summary;
	private String filePath;

	public String getVersionNo() {
		return versionNo;
	}
	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
