/*
 * Reports whether external storage is mounted, meaning both readable and writable.
 */
package com.valtetor.flow.util;

import android.os.Environment;

/**
 * SDcard工具类
 * @category SDcard工具类
 *
 */
public class SDcardUtil {
	/** 
     * 判断SDCard是否可用 
     */ 
    public static boolean isSDCardAvailable() {  
        return Environment.MEDIA_MOUNTED.equals(Environment  
                .getExternalStorageState());  
    } 
}
