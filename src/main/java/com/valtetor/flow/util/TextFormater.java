package com.valtetor.flow.util;

/**
 * 文件大小格式化工具类
 * @category 文件大小格式化工具类
 *
 */
public class TextFormater {
	/**
	 * @param size 字节数
	 * @return 加上K M G的大小
	 */
	public static String getDateSize(int size) {
		return UnitConvUtil.delFloat(size / 1024f);
	}
}
