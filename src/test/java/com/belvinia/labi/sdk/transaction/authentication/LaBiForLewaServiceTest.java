/*
 * Tests sign-in, the registration of the user and device at start-up, the writing of a user
 * packet, and checkSyncStamp against a stub SyncServer. Each test gets a fresh server from the
 * host. Afterwards, auto sync mode is switched off so that it cannot start passes in the next
 * test, and the server is stopped. The server records calls by method name, and tests compare
 * these as ordered lists.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.belvinia.labi.sdk.codec.DeviceInfo;
import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.transaction.RecordStore;
import com.lewa.labi.intf.SyncMode;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;

import labi.stubs.PhoneHost;
import labi.stubs.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class LaBiForLewaServiceTest {

	private final PhoneHost host = new PhoneHost();
	private final LocalSettings settings = LocalSettings.getInstance(host.app());
	private SyncServer server;

	@Before
	public void startServer() throws Exception {
		server = host.startServer();
	}

	@After
	public void stopServer() {
		SyncMode.getInstance().setAuto(false);
		server.stop();
	}

	@Test
	public void signInGetsATokenForTheStoredCidOnly() {
		// With no cid stored, the refresh leaves the token null and sends no request at all, as
		// the empty call list shows.
		LaBiForLewaService.refreshAccessToken();
		assertNull(LaBiForLewaService.accessToken);
		assertTrue(server.calls().isEmpty());

		settings.setCid("c1");
		LaBiForLewaService.refreshAccessToken();

		String token = LaBiForLewaService.accessToken;
		// The refreshed token is kept both in the static field and in the settings row.
		assertEquals(token, settings.getAccessToken());
		// The server accepts the new token: its reply to sync.user.get does not contain 400013.
		assertFalse(server.call(token, "sync.user.get", "<item></item>").contains("400013"));
	}

	@Test
	public void startWithATokenRegistersTheUserAndTheDevice() {
		settings.setCid("c1");
		// The server makes a token for cid c1 and this phone's imei, so the start can go straight
		// to registration.
		settings.setAccessToken(server.token("c1", DeviceInfo.getImei()));
		host.startApp();

		// Waits for the last of the four calls, then checks their exact order: for an unknown
		// user, user.get and status.get are each followed by an add.
		PhoneHost.waitFor(() -> server.calls().contains("sync.status.add"));
		assertEquals(Arrays.asList("sync.user.get", "sync.user.add", "sync.status.get", "sync.status.add"),
				server.calls());
		assertTrue(server.userExists("c1"));
		Map<String, String> device = server.devices("c1").get(DeviceInfo.getImei());
		// The device record holds the version, channel number and time zone the app sent with
		// sync.status.add.
		assertEquals("1.2.6", device.get("version"));
		assertEquals("115601", device.get("channelno"));
		assertEquals(DeviceInfo.getTimezone(), device.get("timezone"));
	}

	@Test
	public void startOfAKnownUserStoresTheServerTimesAndUpdatesAChangedDevice() {
		settings.setCid("c1");
		settings.setAccessToken(server.token("c1", DeviceInfo.getImei()));
		// A second device's token creates the user and one contact, and then this phone's own
		// device is registered with version 1.0, so at start the user exists and the device record
		// is out of date.
		String other = server.token("c1", "imei-2");
		server.call(other, "sync.user.add", "<item></item>");
		server.call(other, "sync.contacts.add", "<item><luid>1</luid><guid>0</guid><fn>A</fn></item>");
		server.call(settings.getAccessToken(), "sync.status.add", "<item><imei>" + DeviceInfo.getImei()
				+ "</imei><version>1.0</version></item>");
		SyncMode.getInstance().setAuto(true);
		host.startApp();

		// In auto mode the start queues a pass, which fetches the server's feeds.
		PhoneHost.waitFor(() -> server.calls().contains("sync.ContactGroupMemberS2C.sync"));
		// A known user gets no user.add, and the out-of-date device gets status.set in place of
		// status.add.
		assertEquals(Arrays.asList("sync.user.get", "sync.status.get", "sync.status.set"),
				server.calls().subList(0, 3));
		assertEquals("1.2.6", server.devices("c1").get(DeviceInfo.getImei()).get("version"));
		// The contact time is positive because the server holds one contact; the group and member
		// times are "0" because it holds none.
		assertTrue(Long.parseLong(settings.getContactSvrTime()) > 0);
		assertEquals("0", settings.getGroupSvrTime());
		assertEquals("0", settings.getGroupMemberSvrTime());
		// Stops the pass that auto mode queued before the After method stops the server.
		host.destroyService();
	}

	@Test
	public void aUserPacketWritesEveryCountItRead() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// A reply with one item that holds two counts; toXml must write both back, and the whole
		// XML is the failure message.
		parser.setInput(new StringReader("<result><code>200</code><query items=\"1\"><item><tmcnt>5</tmcnt>"
				+ "<tmphoto>3</tmphoto></item></query></result>"));
		String xml = new SyncUserParser().parse(parser).toXml();
		assertTrue(xml, xml.contains("<tmcnt>5</tmcnt>") && xml.contains("<tmphoto>3</tmphoto>"));
	}

	@Test
	public void stampCheckClearsTheMapsWhileTheServerHoldsNothing() {
		settings.setCid("c1");
		LaBiForLewaService.refreshAccessToken();
		LaBiForLewaService service = host.startApp();
		// A RecordStore over table tbl_cnt, given one row with luid 5.
		RecordStore contacts = new RecordStore(host.app(), "tbl_cnt");
		contacts.insert("5", "3-9001-0");

		// While the server holds no contact, the check returns 1 and empties the local map.
		assertEquals(1, service.checkSyncStamp());
		assertFalse(contacts.contains("5"));

		contacts.insert("5", "3-9001-0");
		server.call(LaBiForLewaService.accessToken, "sync.contacts.add",
				"<item><luid>5</luid><guid>0</guid><fn>A</fn></item>");
		// Once the server holds a contact, the check returns 0 and the map row stays.
		assertEquals(0, service.checkSyncStamp());
		assertTrue(contacts.contains("5"));

		LaBiForLewaService.accessToken = "unknown";
		// A token the server does not know gives 2: the static field becomes null and the settings
		// row is set to "".
		assertEquals(2, service.checkSyncStamp());
		assertNull(LaBiForLewaService.accessToken);
		assertEquals("", settings.getAccessToken());
	}
}
