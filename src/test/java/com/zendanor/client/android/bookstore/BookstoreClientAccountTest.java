/*
 * Signs in, creates accounts and signs out through the shared client. After each step it checks
 * what the client's in-memory settings and the storage hold under the "AuthSettings" key. The
 * wrong-password attempt comes first, so the null check sees a client that has never been signed
 * in.
 */
package com.zendanor.client.android.bookstore;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in, account creation and sign-out against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreClientAccountTest extends StandInClientTest {

	@Test
	public void signInChecksThePassword() throws Exception {
		try {
			client.login("alice", "wrong");
			fail("wrong password accepted");
		} catch (BookstoreException expected) {
			// A failed sign-in must leave no user id behind, or later calls would go out as a
			// user.
			assertNull(client.getSetting().get("AuthSettings"));
		}
		client.login("alice", "alice-pass-1");
		assertEquals("U1001", client.getSetting().get("AuthSettings"));
		assertEquals("U1001", storage.getSettings("AuthSettings").get("AuthSettings"));
		assertEquals("1", client.getSetting().get("loginlevel"));
		assertTrue(client.isSignedUp());
	}

	@Test
	public void createAccountSignsInTheNewUser() throws Exception {
		client.createNewAccount("dave", "dave-pass-4");
		String uid = client.getSetting().get("AuthSettings");
		assertEquals("U1004", uid);
		try {
			// The same name in another letter case, with another password, still fails with
			// "user_already_exists". The test therefore pins a name check that ignores case.
			client.createNewAccount("Dave", "other");
			fail("name taken twice");
		} catch (BookstoreException expected) {
			assertEquals("user_already_exists", expected.getMessage());
		}
		client.logout(); // deregisters the new user's device
		client.login("dave", "dave-pass-4"); // the server keeps the account
		assertEquals(uid, client.getSetting().get("AuthSettings"));
	}

	@Test
	public void signOutDeregistersTheDeviceAndWipesTheUser() throws Exception {
		client.login("alice", "alice-pass-1");
		client.doSyncMyBookShelf(null);
		assertEquals(5, storage.getBookselfItemsCount());
		client.logout();
		assertNull(client.getSetting().get("AuthSettings"));
		assertNull(storage.getSettings("AuthSettings"));
		// The shelf sync put five books here. Sign-out clears those rows but leaves the 25
		// catalogue rows.
		assertEquals(0, storage.getBookselfItemsCount());
		assertEquals(25, storage.getCatalogsCount()); // the catalogue is not the user's
		try {
			client.deRegister(); // the server has forgotten this device
			fail("device still registered");
		} catch (BookstoreException expected) {
		}
	}
}
