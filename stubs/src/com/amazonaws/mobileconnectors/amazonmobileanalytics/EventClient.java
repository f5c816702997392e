// STAND-IN: replaces the commercial Amazon Mobile Analytics SDK, which no public registry serves.
// Only the members this app's code names; see MobileAnalyticsManager.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public interface EventClient {

	AnalyticsEvent createEvent(String eventType);

	void recordEvent(AnalyticsEvent event);
}
