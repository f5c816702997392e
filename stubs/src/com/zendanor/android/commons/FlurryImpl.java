// STAND-IN: the app's wrapper over the commercial Flurry analytics SDK, which no public registry
// serves. It records nothing; its members only accept their arguments.
package com.zendanor.android.commons;

import android.content.Context;

import java.util.Map;

public class FlurryImpl {

	public static void startFlurry(Context context) {
	}

	public static void endFlurry(Context context) {
	}

	public static void setUser(String userId) {
	}

	public static void recordAnalytics(String eventName, Map<String, String> params) {
	}
}
