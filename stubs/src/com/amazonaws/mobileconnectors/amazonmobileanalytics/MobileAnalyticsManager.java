// STAND-IN: replaces the commercial Amazon Mobile Analytics SDK, which no public registry serves.
// Only the types and members this app's code names, so that it compiles; the app's AWSEvents
// stand-in never hands out a manager, so nothing here is ever called and nothing is recorded.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public interface MobileAnalyticsManager {

	EventClient getEventClient();
}
