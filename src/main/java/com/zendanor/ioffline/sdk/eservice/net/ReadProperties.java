package com.zendanor.ioffline.sdk.eservice.net;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK's keys file, keys.properties, a class-path resource beside this class (it ships
 * from src/main/resources). Loaded once; "KsharedIv" is the IV of the encrypted book pages and
 * "KsharedKey" the key of the strings the bookstore server encrypts.
 */
public class ReadProperties {

	private static final String KEYS_FILE = "keys.properties";

	private static ReadProperties readProperties;

	private final Properties resource = new Properties();

	private ReadProperties() {
		InputStream in = ReadProperties.class.getResourceAsStream(KEYS_FILE);
		if (in == null) {
			Log.e("ReadProperties", KEYS_FILE + " is missing from the class path");
			return;
		}
		try {
			resource.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized ReadProperties newInstance() {
		if (readProperties == null) {
			readProperties = new ReadProperties();
		}
		return readProperties;
	}

	public Properties getResource() {
		return resource;
	}
}
