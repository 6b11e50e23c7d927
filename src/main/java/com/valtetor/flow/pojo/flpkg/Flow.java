/*
 * A titled group with a detail text and its PkgItem list; because it is Serializable, writing a
 * Flow only works if the list in items is itself serializable, as ArrayList is.
 */
package com.valtetor.flow.pojo.flpkg;

import java.io.Serializable;
import java.util.List;

/**
 * 流量包分组
 */
public class Flow implements Serializable {
	private String title;
	private String detail;
	private List<PkgItem> items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public List<PkgItem> getItems() {
		return items;
	}

	public void setItems(List<PkgItem> items) {
		this.items = items;
	}
}
