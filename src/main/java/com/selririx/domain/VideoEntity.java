package com.selririx.domain;

/**
 * 视频的基本信息
 *
 */
public class VideoEntity {
	
	/**
	 * Plain data holder with public fields; nothing here checks or fills them.
	 */
	public int ID;  //ID
	public String title;//视频标题
	public int duration;//时长
	public int size;//大小
	public String filePath;//文件路径
	
	
}
