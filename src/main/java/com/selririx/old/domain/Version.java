/*
 * Plain bean with getters and setters for three fields: the strings versioncode and httpurl, and
 * the int ifMust, which defaults to 0.
 */
package com.selririx.old.domain;

public class Version {
	private String versioncode;
	private String httpurl;
	private int ifMust;
	public String getVersioncode() {
		return versioncode;
	}
	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}
	public String getHttpurl() {
		return httpurl;
	}
	public void setHttpurl(String httpurl) {
		this.httpurl = httpurl;
	}
	public int getIfMust() {
		return ifMust;
	}
	public void setIfMust(int ifMust) {
		this.ifMust = ifMust;
	}
}
