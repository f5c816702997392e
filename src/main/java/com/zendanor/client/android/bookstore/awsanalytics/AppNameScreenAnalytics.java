/*
 * Each public click method builds a map of extra attributes and ends in ClickEventWithAttr. That
 * method creates the event under eventName, tags it with screenName and copies in the map entries.
 * It then adds AWSEvents' common and display attributes and records the event. The catalogue
 * methods delegate to the bookshelf ones, so both screens send the same attribute keys.
 */
package com.zendanor.client.android.bookstore.awsanalytics;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen events (drawer, menu and book taps) sent through AWSEvents; nothing is sent while it has
 * no analytics session.
 */
public class AppNameScreenAnalytics {

	private final AWSEvents awsEvents;
	private final Context context;

	public AppNameScreenAnalytics(AWSEvents awsEvents, Context context) {
		this.awsEvents = awsEvents;
		this.context = context;
	}

	public void navigationDrawerClickEvent(String screenName, String eventName, MenuItem item) {
		// Drawer taps are recorded exactly like menu taps, with the item title as "menuItem".
		menuItemClickEvent(screenName, eventName, item);
	}

	public void menuItemClickEvent(String screenName, String eventName, MenuItem item) {
		HashMap<String, String> attr = new HashMap<String, String>();
		// String.valueOf turns a null title into the text "null" rather than failing.
		attr.put("menuItem", String.valueOf(item.getTitle()));
		ClickEventWithAttr(screenName, eventName, attr);
	}

	public void bookshelfBookClickEvent(String screenName, String eventName, View view, CatalogItem book) {
		HashMap<String, String> attr = new HashMap<String, String>();
		attr.put("bookId", book.getId());
		ClickEventWithAttr(screenName, eventName, attr);
	}

	public void bookshelfBookMenuClickEvent(String screenName, String eventName, MenuItem item,
			CatalogItem book, HashMap<String, String> attributes) {
		// The caller's map is copied, so it is left unchanged. bookId and menuItem are put after
		// the copy, so they replace any same keys the caller passed.
		HashMap<String, String> attr = new HashMap<String, String>(attributes);
		attr.put("bookId", book.getId());
		attr.put("menuItem", String.valueOf(item.getTitle()));
		ClickEventWithAttr(screenName, eventName, attr);
	}

	public void catalogBookClickEvent(String screenName, String eventName, View view, CatalogItem book) {
		bookshelfBookClickEvent(screenName, eventName, view, book);
	}

	public void catalogBookMenuClickEvent(String screenName, String eventName, MenuItem item,
			CatalogItem book, HashMap<String, String> attributes) {
		bookshelfBookMenuClickEvent(screenName, eventName, item, book, attributes);
	}

	public void ClickEventWithAttr(String screenName, String eventName, HashMap<String, String> attributes) {
		// With no analytics manager the event is dropped, not queued.
		if (awsEvents.getMobileAnalyticsManager() == null) {
			return;
		}
		AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient()
				.createEvent(eventName).withAttribute("screenName", screenName);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			event.addAttribute(a.getKey(), a.getValue());
		}
		// Common and display attributes are added after the caller's attributes.
		awsEvents.addCommonAttribute(event);
		awsEvents.addDisplayAttributes(event, context);
		awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
	}
}
