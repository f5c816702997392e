package com.zendanor.ioffline.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.UUID;

/**
 * The key module of the app (from {@link SecurityProvider#getSecurityModule}). It holds a master
 * key made once per install from random bytes and kept in the "security" preferences, and keeps
 * the per-book page keys encrypted with it (encryptUserId / decryptUserId, stored by the caller
 * through GoogleVersionPreferences.setUniqueBookIdentifier).
 */
public class Security {

	private static final String PREFS_NAME = "security";
	private static final String PREF_MASTER_KEY = "masterKey";
	private static final int MASTER_KEY_BYTES = 32;

	private final SharedPreferences preferences;

	Security(Context context, int mode) {
		this.preferences = context.getSharedPreferences(PREFS_NAME, mode);
	}

	/** The install's master key, made on first use. */
	public String getMasterKey() {
		synchronized (Security.class) {
			String masterKey = preferences.getString(PREF_MASTER_KEY, null);
			if (masterKey == null) {
				byte[] random = new byte[MASTER_KEY_BYTES];
				new SecureRandom().nextBytes(random);
				masterKey = Base64.encodeToString(random, Base64.NO_WRAP);
				preferences.edit().putString(PREF_MASTER_KEY, masterKey).commit();
			}
			return masterKey;
		}
	}

	/** A new random key for the pages of one book (its first 16 bytes are the AES key). */
	public String generateRandomUUIDForBookContent() {
		return UUID.randomUUID().toString();
	}

	/** A key for one book that stays the same on this install: derived from the master key and the book id. */
	public String generateRandomUUIDForBookContent(String bookId) {
		return UUID.nameUUIDFromBytes((getMasterKey() + bookId).getBytes(Charset.forName("UTF-8"))).toString();
	}

	/** Encrypts a value (a book's page key) with the master key. */
	public String encryptUserId(String userId) {
		return EncryptionTool.encryptStringData(userId, getMasterKey());
	}

	/** The inverse of {@link #encryptUserId}; null for null or a value that does not decrypt. */
	public String decryptUserId(String encryptedUserId) {
		return DecryptionTool.decryptStringData(encryptedUserId, getMasterKey());
	}
}
