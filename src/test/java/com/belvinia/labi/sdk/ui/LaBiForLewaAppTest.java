/*
 * Checks what the app does at start: it is the Robolectric application and its own singleton, it
 * asked for one service start and one bind, and getService stays null until PhoneHost.startApp
 * runs the looper.
 */
package com.belvinia.labi.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;

import labi.stubs.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaBiForLewaAppTest {

	@Test
	public void startStartsAndBindsTheService() {
		PhoneHost host = new PhoneHost();
		// Robolectric created the app from the manifest; its onCreate asked to start and bind.
		LaBiForLewaApp app = host.app();
		assertSame(app, LaBiForLewaApp.getInstance());
		assertEquals(LaBiForLewaService.class.getName(),
				shadowOf(app).peekNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		// PhoneHost's constructor cleared the static service, and the bind has not been delivered
		// yet.
		assertNull(LaBiForLewaApp.getService());

		host.startApp();

		assertNotNull(LaBiForLewaApp.getService());
	}
}
