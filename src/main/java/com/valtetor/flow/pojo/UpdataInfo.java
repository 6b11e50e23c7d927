/*
 * Update information with an int version, a url, a description and must, which is a string rather
 * than a boolean; the int version compares directly with a numeric installed version.
 */
package com.valtetor.flow.pojo;

/**
 * 版本更新信息
 */
public class UpdataInfo {
	private int version;
	private String url;
	private String description;
	private String must;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMust() {
		return must;
	}

	public void setMust(String must) {
		this.must = must;
	}
}
