/*
 * Encrypts text with Triple DES in CBC mode and returns Base64 without line breaks. The key, IV
 * and charset come from setters, and all three must be set before encode is called.
 */
package com.valtetor.flow.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密（DESede/CBC/PKCS5Padding），结果为Base64
 * @category 3DES加密
 *
 */
public class Des3 {
	private String secretKey;
	private String iv;
	private String encoding;

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * @param plainText 明文
	 * @return 密文的Base64
	 */
	public String encode(String plainText) throws Exception {
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		// The key must encode to at least 24 bytes, of which only the first 24 are used, and the
		// IV to exactly 8, or encode throws; an 11-byte plaintext pads to 16 bytes, giving 24
		// Base64 characters.
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes(encoding));
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(spec),
				new IvParameterSpec(iv.getBytes(encoding)));
		return Base64.encodeToString(
				cipher.doFinal(plainText.getBytes(encoding)), Base64.NO_WRAP);
	}
}
