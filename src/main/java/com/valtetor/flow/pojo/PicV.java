/*
 * Splash image: int version and time, plus url, click and path strings.
 */
package com.valtetor.flow.pojo;

/**
 * 启动页图片
 */
public class PicV {
	public int version;
	public String url;
	public String click;
	public String path;
	public int time;
}
