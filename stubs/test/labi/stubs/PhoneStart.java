/*
 * The start: runs the app in its host, Robolectric with the stand-ins of stubs/ (contacts
 * provider, task framework, sync server and sign-in). Robolectric creates the app from the
 * manifest, which starts and binds its service; an account broadcast gives it the cid; then the
 * action (sync or restore) goes to the service with a new task's id, as the phone sends it. It
 * prints the task's results and what the server then holds, and fails unless the task got a
 * result. Run by the README's start command:
 *   mvn -q test -Dtest=PhoneStart -Daction=sync|restore [-Dcid=...]
 */
package labi.stubs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lewa.labi.impl.LabiTask;
import com.lewa.labi.impl.ResultImpl;
import com.lewa.labi.intf.Result;
import com.lewa.labi.intf.TaskPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

	@Test
	public void start() throws Exception {
		String action = System.getProperty("action", "sync").toUpperCase();
		PhoneHost host = new PhoneHost();
		SyncServer server = host.startServer();
		try {
			host.startApp();
			host.broadcast(new Intent("com.lewa.auth.event").putExtra("cid",
					System.getProperty("cid", "c1")));
			LabiTask task = TaskPool.getInstance().newTask();
			host.sendToService(new Intent("com.belvinia.android.labi.intent." + action)
					.putExtra("taskID", task.getId()));
			PhoneHost.waitFor(() -> hasResult(task));
			host.destroyService();

			System.out.println("task " + task.getId() + " results:");
			for (Result result : task.getResults()) {
				System.out.println("  " + result);
			}
			System.out.println(server);
			assertTrue(hasResult(task));
		} finally {
			server.stop();
		}
	}

	private static boolean hasResult(LabiTask task) {
		for (Result result : task.getResults()) {
			if (((ResultImpl) result).getItems().containsKey("labi_result")) {
				return true;
			}
		}
		return false;
	}
}
