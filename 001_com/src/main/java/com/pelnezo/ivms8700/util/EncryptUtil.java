/*
 * Encrypts bytes with an RSA public key: getPublicKey decodes Base64 text holding an X.509 key,
 * and encrypt applies that key with PKCS#1 v1.5 padding.
 */
package com.pelnezo.ivms8700.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密: 公钥为服务器下发的Base64编码(X.509)公钥
 */
public final class EncryptUtil {

	private EncryptUtil() {
	}

	public static PublicKey getPublicKey(String key) throws Exception {
		byte[] der = Base64.decode(key, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	/** RSA/ECB/PKCS1Padding加密, 失败返回空数组 */
	public static byte[] encrypt(byte[] data, PublicKey key) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// With PKCS#1 padding the input must be at least 11 bytes shorter than the key, e.g.
			// at most 245 bytes for a 2048-bit key; longer input throws here.
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields an empty array rather than null, so callers must check the
			// length.
			return new byte[0];
		}
	}
}
