/*
 * Stand-in for the phone system's part in running the app (Robolectric is the host): it starts
 * the service the app asks for, sees that the app's bind request gets the service's binder, and
 * delivers intents to the service and broadcasts to the receivers the manifest declares. It
 * registers the contacts provider stand-in as the phone's contacts provider.
 */
package labi.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.transaction.DatabaseHelper;
import com.belvinia.labi.sdk.transaction.SyncEngine;
import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;
import com.belvinia.labi.sdk.transaction.contact.ContactSyncManager;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public final class PhoneHost {
	private final LaBiForLewaApp app;
	private LaBiForLewaService service;
	private int startId = 0;

	/**
	 * Each test is a new process for the app, but Robolectric keeps the app's static state from
	 * the test before: the singletons are dropped here so that they start again from this app.
	 */
	public PhoneHost() {
		app = (LaBiForLewaApp) RuntimeEnvironment.getApplication();
		SyncEngine.getInstance().shutdown2();
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(LocalSettings.class, "instance", null);
		LaBiForLewaService.accessToken = null;
		ContactSyncManager.syncing = false;
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
	}

	public LaBiForLewaApp app() {
		return app;
	}

	/**
	 * Does what the phone does for the app's onCreate: its bind request gets the real service,
	 * created and bound by Robolectric (robolectric.bindRealServices), and the service gets the
	 * app's start request.
	 */
	public LaBiForLewaService startApp() {
		Intent started = shadowOf(app).getNextStartedService();
		shadowOf(app).clearStartedServices();
		idle();
		service = LaBiForLewaApp.getService();
		service.onStartCommand(started, 0, ++startId);
		return service;
	}

	/**
	 * Sends an intent to the service, as the phone system does.
	 */
	public void sendToService(Intent intent) {
		service.onStartCommand(intent, 0, ++startId);
		idle();
	}

	public void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	public void destroyService() {
		service.onDestroy();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
