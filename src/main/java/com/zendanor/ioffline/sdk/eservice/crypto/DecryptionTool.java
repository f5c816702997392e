package com.zendanor.ioffline.sdk.eservice.crypto;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decryption of the SDK: the reverse of {@link EncryptionTool}'s two schemes, and the strings the
 * bookstore server encrypts for the app (the book password of a protected download, entitlement
 * values). Those are AES/ECB/PKCS5Padding with the key "KsharedKey" of the keys file, in the
 * scheme of com.zendanor.android.commons.AESEncryption: key = the first 16 bytes of SHA-256 over
 * the key text, standard Base64 of the cipher text.
 */
public class DecryptionTool {

	private static final String SERVER_STRING_TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String SHARED_KEY = "KsharedKey";

	/**
	 * Reads a page (a file:// URL, file://// as well, a plain path or a content URI) and decrypts
	 * it with the given key and IV strings, the way SearchDialog.decryptEpubBookPage does.
	 */
	public static String decryptEpubBookPage(String url, String keyString, String ivString, Context context) {
		return decryptPage(url, new SecretKeySpec(keyString.getBytes(), "AES"),
				new IvParameterSpec(ivString.getBytes()), context);
	}

	/** Reads and decrypts a page that the unpacking encrypted with the book's random key. */
	public static String decryptEpubBookPageWithRandomKeyAndSharedIV(String url, Context context, String randomKey) {
		return decryptPage(url, EncryptionTool.pageKey(randomKey), EncryptionTool.sharedIv(), context);
	}

	/** Decrypts a string of {@link EncryptionTool#encryptStringData}; null on failure. */
	public static String decryptStringData(String data, String masterKey) {
		if (data == null) {
			return null;
		}
		try {
			byte[] in = Base64.decode(data, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(EncryptionTool.STRING_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, EncryptionTool.digestKey(masterKey),
					new IvParameterSpec(Arrays.copyOf(in, EncryptionTool.IV_LENGTH)));
			byte[] plain = cipher.doFinal(in, EncryptionTool.IV_LENGTH, in.length - EncryptionTool.IV_LENGTH);
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			Logger.error(DecryptionTool.class, "String not decrypted: " + e);
			return null;
		}
	}

	/** The book password the server sent with a protected download; null when it does not decrypt. */
	public static String decryptRetailUserString(String encrypted) {
		return decryptServerString(encrypted);
	}

	/** A value of the entitlement (IPEF) file; null when it is absent or does not decrypt. */
	public static String DecryptIpefNodeValues(String encrypted) {
		return decryptServerString(encrypted);
	}

	private static String decryptServerString(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(SERVER_STRING_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE,
					EncryptionTool.digestKey((String) ReadProperties.newInstance().getResource().get(SHARED_KEY)));
			return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			Logger.error(DecryptionTool.class, "Server string not decrypted: " + e);
			return null;
		}
	}

	private static String decryptPage(String url, SecretKeySpec key, IvParameterSpec iv, Context context) {
		try {
			byte[] page = readPage(url, context);
			Cipher cipher = Cipher.getInstance(EncryptionTool.PAGE_TRANSFORMATION, EncryptionTool.PAGE_PROVIDER);
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			try {
				page = cipher.doFinal(page);
			} catch (IllegalBlockSizeException e) {
				// As in SearchDialog: a page whose length is no whole number of blocks was never
				// encrypted (e.g. a "QnA" page), and is returned as read.
				e.printStackTrace();
			} catch (BadPaddingException e) {
				// As in SearchDialog: on a padding error the page is decrypted again without
				// padding removal.
				e.printStackTrace();
				Cipher noPadding = Cipher.getInstance("AES/CBC/NoPadding", EncryptionTool.PAGE_PROVIDER);
				noPadding.init(Cipher.DECRYPT_MODE, key, iv);
				page = noPadding.doFinal(page);
			}
			return new String(page, "UTF-8");
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] readPage(String url, Context context) throws IOException {
		Uri uri = Uri.parse(url);
		InputStream in;
		if (uri.getScheme() == null) {
			in = new FileInputStream(url);
		} else if ("file".equals(uri.getScheme())) {
			in = new FileInputStream(uri.getPath());
		} else {
			in = context.getContentResolver().openInputStream(uri);
		}
		return EncryptionTool.readFully(in);
	}
}
