/*
 * Phone-number string helpers: one masks the middle digits, and the other matches 11-digit numbers
 * starting with 13, 15, 17 or 18.
 */
package com.valtetor.flow.util;

import android.text.TextUtils;

public class LscStrUtil {

	
	
	
	public static String hideRepMidPhoneNum(String pendingStr){
		String atStr = "";
		if(!TextUtils.isEmpty(pendingStr)){
			if(pendingStr.length() > 10){
				// Example: "12345678901" becomes "123****8901". Characters after the eleventh are
				// dropped, and input of ten characters or fewer returns "".
				atStr = pendingStr.substring(0, 3)+"****"+pendingStr.substring(7,11);
			}
		}
		
		return atStr;
	}
	
	
	public boolean isPhone(String str)
	{
		String reg = "^(13|15|18|17)\\d{9}$" ;
		return str.matches(reg);
	}

}
