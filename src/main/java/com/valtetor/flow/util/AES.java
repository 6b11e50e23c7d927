/*
 * Encrypts a string with AES in ECB mode under a fixed key and returns the cipher bytes as
 * uppercase hex, or null on any failure.
 */
package com.valtetor.flow.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 积分查询的手机号加密：AES/ECB/PKCS5Padding，结果为大写十六进制
 * @category 积分查询的手机号加密
 *
 */
public class AES {
	private static final String KEY = "ynwllPointQuery1";

	/**
	 * @param phonenum 手机号
	 * @return 加密后的十六进制串，失败时为null
	 */
	public static String Encrypt(String phonenum) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(KEY.getBytes("US-ASCII"), "AES"));
			StringBuilder hex = new StringBuilder();
			// PKCS5 pads to 16-byte blocks: an 11-digit number is 11 bytes, padded to 16, giving
			// 32 hex characters.
			for (byte b : cipher.doFinal(phonenum.getBytes("UTF-8"))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
