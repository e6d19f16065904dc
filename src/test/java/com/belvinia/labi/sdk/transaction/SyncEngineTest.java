/*
 * Drives the sync service through the test host to check SyncEngine's retry limit and its
 * shutdown. sync() posts a SYNC intent tagged with a new task id and polls that task's results
 * until one carries labi_result. In the first test no server is started, so every pass fails; the
 * second test checks that destroying the service also drops the engine and its queue.
 */
package com.belvinia.labi.sdk.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.transaction.SyncEvent.ServiceType;
import com.lewa.labi.impl.LabiTask;
import com.lewa.labi.impl.ResultImpl;
import com.lewa.labi.intf.Result;
import com.lewa.labi.intf.TaskPool;

import java.util.ArrayList;
import java.util.List;

import labi.stubs.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncEngineTest {

	private final PhoneHost host = new PhoneHost();

	/** Sends a SYNC with a new task and waits for the pass's result, which it returns. */
	private String sync() {
		// The task id in the intent is how the service reports its result back to this task.
		LabiTask task = TaskPool.getInstance().newTask();
		host.sendToService(new Intent("com.belvinia.android.labi.intent.SYNC").putExtra("taskID",
				task.getId()));
		List<Object> results = new ArrayList<>();
		// Each poll rescans every result, and the wait ends on the first poll that finds one, so
		// results holds only that poll's finds.
		PhoneHost.waitFor(() -> {
			for (Result result : task.getResults()) {
				Object value = ((ResultImpl) result).getItems().get("labi_result");
				if (value != null) {
					results.add(value);
				}
			}
			return !results.isEmpty();
		});
		return (String) results.get(0);
	}

	@Test
	public void aFailedPassIsRetriedAtMostThreeTimes() throws Exception {
		// Signed in, but no server answers: every pass fails.
		LocalSettings.getInstance(host.app()).setAccessToken("token");
		host.startApp();
		SyncEngine engine = SyncEngine.getInstance();

		assertEquals("fail", sync());
		// The failed pass waits 180 s for its retry; a new request merges into it and brings it
		// forward.
		Thread.sleep(1500);
		assertTrue(engine.hasWaitingEvent(ServiceType.CONTACT));
		assertEquals("fail", sync());
		assertTrue(engine.hasWaitingEvent(ServiceType.CONTACT));
		// The third failure in a row queues no retry: the first pass and two retries, each brought
		// forward by a new request, make at most three passes.
		assertEquals("fail", sync());
		assertFalse(engine.hasWaitingEvent(ServiceType.CONTACT));
	}

	@Test
	public void destroyingTheServiceShutsTheQueueDown() {
		host.startApp();
		SyncEngine engine = SyncEngine.getInstance();

		host.destroyService();

		SyncEvent event = new SyncEvent();
		event.setOperation(SyncEvent.Operation.ALL);
		event.setServiceType(ServiceType.CONTACT);
		event.setTrigger(SyncEvent.Trigger.LOCAL);
		event.setScheduledTime(System.currentTimeMillis() + 60000);
		// An event scheduled a minute ahead would normally wait in the queue; after the destroy,
		// the engine does not keep it.
		engine.addSyncEvent(event);
		assertFalse(engine.hasWaitingEvent(ServiceType.CONTACT));
		// getInstance returns a new engine after the destroy, so the old singleton was released.
		assertNotSame(engine, SyncEngine.getInstance());
	}
}
