package com.belvinia.labi.sdk.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;

import labi.stubs.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaBiForLewaAppTest {

	@Test
	public void startStartsAndBindsTheService() {
		// Robolectric created the app from the manifest; its onCreate asked to start and bind.
		LaBiForLewaApp app = (LaBiForLewaApp) RuntimeEnvironment.getApplication();
		assertSame(app, LaBiForLewaApp.getInstance());
		assertTrue(shadowOf(app).peekNextStartedService().getComponent().getClassName()
				.equals(LaBiForLewaService.class.getName()));
		assertTrue(shadowOf(app).getBoundServiceConnections().size() == 1);

		LaBiForLewaService service = new PhoneHost().startApp();

		assertSame(service, LaBiForLewaApp.getService());
	}
}
