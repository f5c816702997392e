package com.zendanor.android.commons.log;

import android.util.Log;

/**
 * Application log over android.util.Log. The level uses the android.util.Log priorities
 * (Log.DEBUG = 3, Log.INFO = 4, Log.ERROR = 6); messages below it are dropped. The setting
 * app.log.level sets it at start-up.
 */
public class Logger {

	private static int logLevel = Log.DEBUG;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static boolean isDebugLevel() {
		return logLevel <= Log.DEBUG;
	}

	public static boolean isInfoLevel() {
		return logLevel <= Log.INFO;
	}

	public static boolean isErrorLevel() {
		return logLevel <= Log.ERROR;
	}

	public static void debug(Class<?> source, String message) {
		if (isDebugLevel()) {
			Log.d(source.getName(), String.valueOf(message));
		}
	}

	public static void info(Class<?> source, String message) {
		if (isInfoLevel()) {
			Log.i(source.getName(), String.valueOf(message));
		}
	}

	public static void error(Class<?> source, String message) {
		if (isErrorLevel()) {
			Log.e(source.getName(), String.valueOf(message));
		}
	}

}
