/*
 * Calls InstitutionalPreEntitlement.doInBackground directly, so each call runs synchronously on
 * the test thread and returns its result code. The portal served locally records every request it
 * gets in a static list, cleared before each test, which lets the tests check which portal calls
 * were made and in what order. Registration state is seeded into PersistentStorage preferences
 * before the calls that need it.
 */
package com.zendanor.client.android.bookstore.webservice.institutionflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zendanor.client.android.bookstore.StandInClientTest;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BookstoreServer.EntitlementPortal;

/** DownloadService's call for an institution book, against the refusing portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstitutionalPreEntitlementTest extends StandInClientTest {

	private static final String PORTAL = "http://127.0.0.1:18089/portal";
	private static final String IPEF_URL = "http://127.0.0.1:18089/ipef/101.ipef";

	private Context ctx;
	private PersistentStorage storage;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		storage = PersistentStorage.newInstance(ctx);
		// The request list is static and outlives a test, so it is emptied first.
		EntitlementPortal.REQUESTS.clear();
	}

	private String preEntitlement(String ipefUrl, String bookId) {
		return new InstitutionalPreEntitlement(ctx).doInBackground(ipefUrl, bookId);
	}

	/** A device registered earlier with the portal at endPoint. */
	private void registered(String endPoint) {
		// The endpoint goes into the 'urlpersist' preference and the device UUID into 'uuid'; with
		// these present the call verifies instead of registering.
		storage.insertURLPersist(endPoint, storage.createPreference("urlpersist").edit());
		storage.insertSinglePersist(storage.createPreference("uuid").edit(), "UUID", "device-7");
	}

	@Test
	public void ipefFetchedFromItsUrlAndParsed() {
		preEntitlement(IPEF_URL, "101");

		// The fetched file is read back from the path under the external files directory where the
		// call stored it.
		IpcPreEntitlement ipef = new IpcPreEntitlement(ctx.getExternalFilesDir(null)
				+ "/Android/data/com.example.ebookreader/ebooks/ief/101.ipef");
		assertEquals(PORTAL, ipef.getEntitlementEndPoint());
		assertEquals("101", ipef.getItemSystemID());
		assertEquals("7", ipef.getItemFormat());
		// Book 999's URL gives Url_Not_Proper instead of a portal result.
		assertEquals("Url_Not_Proper", preEntitlement("http://127.0.0.1:18089/ipef/999.ipef", "999"));
	}

	@Test
	public void registrationVerificationAndUpgradeSentAndRefused() {
		// With no registration stored, a register request is sent and refused, and no UUID gets
		// stored.
		assertEquals("ES_1006", preEntitlement(IPEF_URL, "101"));
		assertNull(storage.getPersistValue(storage.createPreference("uuid"), "UUID"));

		registered(PORTAL);
		assertEquals("ES_1006", preEntitlement(IPEF_URL, "101"));

		// A stored app version of Integer.MAX_VALUE with an old app id turns the next call into an
		// upgrade request.
		ctx.getSharedPreferences("GoogleVersionPreferences", Context.MODE_PRIVATE).edit()
				.putInt("googleAppVersion", Integer.MAX_VALUE).putString("oldAppId", "old.app").commit();
		assertEquals("ES_1006", preEntitlement(IPEF_URL, "101"));

		// One request per call: register, then verify carrying the stored UUID, then upgrade
		// carrying the old app id.
		assertEquals(3, EntitlementPortal.REQUESTS.size());
		assertTrue(EntitlementPortal.REQUESTS.get(0).startsWith("/portal/api/1.0/device/register {\"appDetails\":{"));
		assertTrue(EntitlementPortal.REQUESTS.get(1).startsWith("/portal/api/1.0/device/verify "));
		assertTrue(EntitlementPortal.REQUESTS.get(1).contains("\"uuid\":\"device-7\""));
		assertTrue(EntitlementPortal.REQUESTS.get(2).startsWith("/portal/api/1.0/device/upgrade "));
		assertTrue(EntitlementPortal.REQUESTS.get(2).contains("\"appIdOld\":\"old.app\""));
	}

	@Test
	public void portalMismatchFoundWithoutRequest() {
		// A registered endpoint that differs from the portal named in the IPEF.
		registered("http://127.0.0.1:18089/otherportal");

		// The mismatch is decided locally, so no request reaches the portal.
		assertEquals("END_PORTEL_MISMATCH", preEntitlement(IPEF_URL, "101"));
		assertTrue(EntitlementPortal.REQUESTS.isEmpty());
	}
}
