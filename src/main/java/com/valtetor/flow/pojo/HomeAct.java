/*
 * Home-screen banner: image URL, title, target URL and an int version.
 */
package com.valtetor.flow.pojo;

/**
 * 首页活动图片
 */
public class HomeAct {
	public String imgurl;
	public String title;
	public String url;
	public int version;
}
