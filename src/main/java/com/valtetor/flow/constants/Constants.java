package com.valtetor.flow.constants;

/**
 * 一些常量
 */
public class Constants {

	//应用包名
	public static final String packageName = "com.valtetor.flow";
	/**
	 * 缓存文件夹名
	 */
	public static final String CACHE_DIR = "escache";

}
