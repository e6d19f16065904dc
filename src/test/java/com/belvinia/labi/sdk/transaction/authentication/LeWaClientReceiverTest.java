/*
 * Tests how the account broadcast treats its cid extra. The first cid is stored. The same cid
 * again leaves the token in memory and in settings as it was. A different cid clears both copies
 * of the token, deletes the labi.db file and stores the new cid.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvinia.labi.sdk.store.LocalSettings;

import labi.stubs.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeWaClientReceiverTest {

	private final PhoneHost host = new PhoneHost();
	private final LocalSettings settings = LocalSettings.getInstance(host.app());

	private void account(String cid) {
		// The host delivers the broadcast to the app's receiver, which handles it before the call
		// returns.
		host.broadcast(new Intent("com.lewa.auth.event").putExtra("cid", cid));
	}

	@Test
	public void firstCidIsKeptAndAnotherClearsTheAccount() {
		account("c1");
		assertEquals("c1", settings.getCid());

		settings.setAccessToken("t1");
		LaBiForLewaService.accessToken = "t1";
		account("c1");
		assertEquals("t1", settings.getAccessToken());
		assertEquals("t1", LaBiForLewaService.accessToken);

		// The database file must exist here, so that its absence afterwards proves the account
		// change deleted it.
		assertTrue(host.app().getDatabasePath("labi.db").exists());
		account("c2");
		assertNull(settings.getAccessToken());
		assertNull(LaBiForLewaService.accessToken);
		assertFalse(host.app().getDatabasePath("labi.db").exists());
		assertEquals("c2", settings.getCid());
	}
}
