package com.valtetor.flow.util;

import java.text.DecimalFormat;

/**
 * 单位转换工具类
 * @category 单位转换工具类
 *
 */
public class UnitConvUtil {

	/**
	 * One instance is shared by every call; DecimalFormat is not synchronized.
	 */
	private static DecimalFormat fnum = new DecimalFormat("##0.0");
	/**
	 * G为单位
	 * M为单位
	 * K为单位
	 * @param f K
	 * @return 加上G M K
	 */
	public static String delFloat(float f) {
		// Input is in K. Examples: 999 gives "999.0K", 1000 gives "1.0M", 2048 gives "2.0M".
		String str = f + "K";
		if (f > 999) {
			str = fnum.format(f / 1024f) + "M";
		}
		if (f > 999 * 1024) {
			str = fnum.format(f / (1024f * 1024f)) + "G";
		}
		return str;
	}
}
