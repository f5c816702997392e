package com.zendanor.client.android.bookstore.reader.awsanalytics;

import android.content.Context;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;

/**
 * Records the reader's events (bookmarks, highlights, notes) through the app's analytics, with the
 * common and reader attributes. Nothing is recorded while there is no analytics session.
 */
public class AppnameReaderAnalytics {

	private final AWSEvents awsEvents;

	public AppnameReaderAnalytics(AWSEvents awsEvents, Context context) {
		this.awsEvents = awsEvents;
	}

	public void createReaderEvent(String eventName, String bookId) {
		if (awsEvents.getMobileAnalyticsManager() != null) {
			AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
					.withAttribute("bookId", bookId);
			awsEvents.addCommonAttribute(event, true);
			awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
		}
	}
}
