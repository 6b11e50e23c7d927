/*
 * Builds the calendar's option menu as a fresh list of four MenuInfo entries, and names the
 * integer menu ids used with it. Every getMenuList call returns a new list.
 */
package com.valtetor.flow.calendar;

import com.valtetor.flow.R;

import java.util.ArrayList;
import java.util.List;

public class MenuUtils {
	public static final int MENU_ADD_FRIEND = 10;
	public static final int MENU_ADD_GROUP = 11;
	public static final int MENU_CHAT_HISTORY = 12;
	public static final int MENU_CLEAR_LIST = 9;
	public static final int MENU_EXIT = 4;
	public static final int MENU_GROUP_ACCURATE = 7;
	public static final int MENU_GROUP_CATEGORY = 8;
	public static final int MENU_HELP = 3;
	public static final int MENU_LOGIN = 5;
	public static final int MENU_LOGOUT = 2;
	public static final int MENU_MULITE_CLOSE = 14;
	public static final int MENU_ONE_CLOSE = 13;
	public static final int MENU_SERCH_FRIEND = 6;
	public static final int MENU_SETTING = 1;

	private static List<MenuInfo> initMenu() {
		List<MenuInfo> list = new ArrayList<MenuInfo>();
	        // Ids 3, 2, 1 and 4 numerically equal MENU_HELP, MENU_LOGOUT, MENU_SETTING and
	        // MENU_EXIT. List order, not id order, fixes the display order.
	        list.add(new MenuInfo(3, "跳至今天", R.drawable.menu_ic_exit,
					Boolean.valueOf(false)));
	        list.add(new MenuInfo(2, "跳转日期", R.drawable.menu_ic_logout,
					Boolean.valueOf(false)));
	        list.add(new MenuInfo(1, "设置日程", R.drawable.menu_ic_setting,
					Boolean.valueOf(false)));
	        list.add(new MenuInfo(4, "退出应用", R.drawable.menu_ic_refresh,
					Boolean.valueOf(false)));
		return list;
	}

	public static List<MenuInfo> getMenuList() {
		List<MenuInfo> list = initMenu();
		return list;
	}
}
