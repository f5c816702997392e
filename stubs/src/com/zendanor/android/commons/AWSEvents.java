// STAND-IN: the app's analytics wrapper over the commercial Amazon Mobile Analytics SDK, which no
// public registry serves. It records nothing: getMobileAnalyticsManager() returns null, which every
// caller checks before building an event, and the other members only accept their arguments.
package com.zendanor.android.commons;

import android.content.Context;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

public class AWSEvents {

	private static AWSEvents instance;

	private AWSEvents() {
	}

	public static synchronized AWSEvents getInstance(Context context) {
		if (instance == null) {
			instance = new AWSEvents();
		}
		return instance;
	}

	/** No analytics session exists in this stand-in. */
	public MobileAnalyticsManager getMobileAnalyticsManager() {
		return null;
	}

	public void addCommonAttribute(AnalyticsEvent event) {
	}

	public void addCommonAttribute(AnalyticsEvent event, boolean isReader) {
	}

	public void addDisplayAttributes(AnalyticsEvent event, Context context) {
	}

	public void addGestureAttributes(AnalyticsEvent event, String gesture) {
	}

	public void setTouchX(String touchX) {
	}

	public void setTouchY(String touchY) {
	}

	public void setgestureType(String gestureType) {
	}

	public void setBaseFolder(String baseFolder) {
	}

	public void setInstitutionalLogin(boolean institutionalLogin) {
	}

	public void pauseMobileAnalyticsSession() {
	}

	public void resumeMobileAnalyticsSession() {
	}
}
