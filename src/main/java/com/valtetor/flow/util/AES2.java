/*
 * Encrypts content with AES-ECB under the MD5 of a password and returns uppercase hex; unlike AES,
 * it throws on failure instead of returning null.
 */
package com.valtetor.flow.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 传给流量银行的参数加密：密钥为密码的MD5，AES/ECB/PKCS5Padding，结果为大写十六进制
 * @category 传给流量银行的参数加密
 *
 */
public class AES2 {
	/**
	 * @param password 密码
	 * @param content 明文
	 * @return 加密后的十六进制串
	 */
	public static String encrypt(String password, String content)
			throws Exception {
		// MD5 always yields 16 bytes, so a password of any length gives an AES-128 key; 20 content
		// bytes pad to 32, giving 64 hex characters.
		byte[] key = MessageDigest.getInstance("MD5").digest(
				password.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(content.getBytes("UTF-8"))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
