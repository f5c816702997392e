package com.zendanor.client.platform.api.task;

import com.zendanor.android.commons.AESEncryption;

/**
 * Makes the secret key of the journal GET requests: the UTC time text encrypted with the device's
 * ANDROID_ID. It uses the one AES scheme described in AESEncryption, so the server decrypts it
 * the same way as the password. The callers replace "+" by "%2B" before sending it.
 */
public class AES256Key {

	public static String encryptwith128(String plain, String key) throws Exception {
		return AESEncryption.encrypt(plain, key);
	}
}
