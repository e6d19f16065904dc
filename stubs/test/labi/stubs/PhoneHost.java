/*
 * Stand-in for the phone system's part in running the app (Robolectric is the host): it starts
 * the service the app asks for, sees that the app's bind request gets the service's binder, and
 * delivers intents to the service and broadcasts to the receivers the manifest declares. It
 * registers the contacts provider stand-in as the phone's contacts provider.
 */
package labi.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;

import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.transaction.DatabaseHelper;
import com.belvinia.labi.sdk.transaction.SyncEngine;
import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;
import com.belvinia.labi.sdk.transaction.contact.ContactSyncManager;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import java.util.function.BooleanSupplier;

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
		SyncEngine engine = ReflectionHelpers.getStaticField(SyncEngine.class, "instance");
		if (engine != null) {
			awaitShutdown(engine);
		}
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(LocalSettings.class, "instance", null);
		ReflectionHelpers.setStaticField(LaBiForLewaApp.class, "service", null);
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
	 * Sends an intent to the service, as the phone system does; the service handles it on its own
	 * thread, so any thread may send.
	 */
	public synchronized void sendToService(Intent intent) {
		service.onStartCommand(intent, 0, ++startId);
	}

	public void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	/**
	 * Destroys the service, which shuts the sync queue down, and waits for a running pass to end.
	 */
	public void destroyService() {
		SyncEngine engine = SyncEngine.getInstance();
		service.onDestroy();
		awaitShutdown(engine);
	}

	private static void awaitShutdown(SyncEngine engine) {
		engine.shutdown();
		try {
			// A running pass ends at its next request.
			((Thread) ReflectionHelpers.getField(engine, "syncThread")).join(20000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the stand-in server at the address of the manifest's labi.server setting.
	 */
	public SyncServer startServer() throws Exception {
		return SyncServer.start(app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("labi.server"));
	}

	/**
	 * Waits, running the main looper when called on its thread (only that thread may run it), until
	 * the condition holds; fails after 20 seconds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			if (Looper.getMainLooper().isCurrentThread()) {
				idle();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
