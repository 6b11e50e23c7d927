/*
 * Holder for a menu entry's id, title, icon resource and flag, all set only in the constructor.
 */
package com.valtetor.flow.calendar;

/**
 * 菜单项：编号、标题、图标资源和一个标志
 */
public class MenuInfo {
	private int id;
	private String title;
	private int icon;
	private Boolean flag;

	public MenuInfo(int id, String title, int icon, Boolean flag) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.flag = flag;
	}
}
