// STAND-IN: replaces the commercial Amazon Mobile Analytics SDK, which no public registry serves.
// Only the members this app's code names; see MobileAnalyticsManager.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public interface AnalyticsEvent {

	AnalyticsEvent withAttribute(String name, String value);

	void addAttribute(String name, String value);

	AnalyticsEvent withMetric(String name, Double value);
}
