/*
 * Bean for one teacher video, the type that SelririxHttp fills from the video list. Every field is
 * a string with a getter and setter.
 */
package com.selririx.old.domain;

public class TeacherVedio {
	private String id;
	private String title;
	private String type;
	private String createTime;
	/**
	 * The video and thumbnail URLs are stored exactly as given.
	 */
	private String vedioUrl;
	private String thumbnail;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getVedioUrl() {
		return vedioUrl;
	}
	public void setVedioUrl(String vedioUrl) {
		this.vedioUrl = vedioUrl;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
