/*
 * Turns a downloaded encrypted PDF into a readable one by replacing the file's contents with the
 * decrypted bytes, logging and returning false on any failure.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.util.Log;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Unpacks downloaded book files.
 */
public class BookExtractionUtil {

	/**
	 * Decrypts a downloaded PDF in place with the book's AES key and IV (CBC, PKCS5 padding).
	 */
	public static boolean decryptPDFBook(String filePath, String key, String iv, ShelfItem item, Context context) {
		try {
			File file = new File(filePath);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// getBytes uses the platform default charset, so for AES the key string must give 16,
			// 24 or 32 bytes and the IV 16.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
					new IvParameterSpec(iv.getBytes()));
			// The ciphertext and the plaintext are both held in memory at once. A wrong key or
			// damaged file usually fails on padding here, before the file is touched.
			byte[] plain = cipher.doFinal(Files.readAllBytes(file.toPath()));
			// Opening the stream truncates the file, so the ciphertext is gone once writing
			// begins.
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(plain);
			}
			return true;
		} catch (Exception e) {
			// item must not be null, since its id is logged.
			Log.e("BookExtractionUtil", "PDF not decrypted: " + item.getId(), e);
			return false;
		}
	}
}
