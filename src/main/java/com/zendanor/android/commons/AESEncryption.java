package com.zendanor.android.commons;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The one AES scheme for every value that a server must decrypt (the password under the
 * "privatekey" setting, the secret key of the journal GET requests):
 * <ul>
 * <li>cipher: AES/ECB/PKCS5Padding (AES-128);</li>
 * <li>key: the first 16 bytes of SHA-256 over the key text in UTF-8;</li>
 * <li>input: the plain text in UTF-8;</li>
 * <li>output: standard Base64 ("+" and "/", with "=" padding) on one line.</li>
 * </ul>
 * A server decrypts with java.util.Base64.getDecoder().decode(text), then
 * Cipher.getInstance("AES/ECB/PKCS5Padding") in DECRYPT_MODE with
 * new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8)), 16), "AES"),
 * and reads the bytes as UTF-8.
 */
public class AESEncryption {

	public static String encrypt(String plain, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
		byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}
}
