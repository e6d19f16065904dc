/*
 * Sends a boot-completed broadcast through PhoneHost, which idles the main looper so the receiver
 * runs, then expects the first log under LabiBootReceiver to hold that message.
 */
package com.belvinia.labi.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import labi.stubs.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaBiBootReceiverTest {

	@Test
	public void bootCompletedReachesTheReceiverAndIsLogged() {
		new PhoneHost().broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals("receive device boot complete broadcast",
				ShadowLog.getLogsForTag("LabiBootReceiver").get(0).msg);
	}
}
