/*
 * Holds one activity-area entry for display: a page URL, a title and a new flag, each behind a
 * plain getter and setter; newOne starts false.
 */
package com.valtetor.flow.pojo;

/**
 * 活动专区的一项：标题、链接和新活动标记
 */
public class Act {
	private String wapUrl;
	private String title;
	private boolean newOne;

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isNewOne() {
		return newOne;
	}

	public void setNewOne(boolean newOne) {
		this.newOne = newOne;
	}
}
