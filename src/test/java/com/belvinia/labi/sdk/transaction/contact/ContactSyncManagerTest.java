/*
 * Tests contact, group and membership sync end to end, between the contacts provider and a stub
 * SyncServer, driven only by intents to the service. Before each test a fresh server starts, the
 * account broadcast stores cid c1, and the app starts; afterwards the service is destroyed and the
 * server is stopped. Helpers write provider rows the way the contacts app does, read them back,
 * and gather the values reported on a task's results. Server payloads are checked as XML text,
 * provider values as strings, and what a pass sent as the method names the server recorded after a
 * mark.
 */
package com.belvinia.labi.sdk.transaction.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;

import com.belvinia.labi.sdk.transaction.SyncEngine;
import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;
import com.lewa.labi.impl.LabiTask;
import com.lewa.labi.impl.ResultImpl;
import com.lewa.labi.intf.Result;
import com.lewa.labi.intf.SyncMode;
import com.lewa.labi.intf.TaskPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import labi.stubs.PhoneHost;
import labi.stubs.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncManagerTest {

	private static final String SYNC = "com.belvinia.android.labi.intent.SYNC";

	private final PhoneHost host = new PhoneHost();
	private final ContentResolver resolver = host.app().getContentResolver();
	private SyncServer server;

	@Before
	public void start() throws Exception {
		server = host.startServer();
		// The cid is stored before startApp, so the service starts with an account in place.
		host.broadcast(new Intent("com.lewa.auth.event").putExtra("cid", "c1"));
		host.startApp();
	}

	@After
	public void stop() {
		host.destroyService();
		server.stop();
	}

	/** Adds a contact as the phone's contacts app does; returns its raw contact id. */
	private long addContact(String given, String family, String mobile) throws Exception {
		// All rows go in one batch: operation 0 inserts the raw contact, and every data row takes
		// its id from that result.
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
		ops.add(data(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, given)
				.withValue(StructuredName.FAMILY_NAME, family).build());
		ops.add(data(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, mobile)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		ops.add(data(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, given + "@example.com")
				.withValue(Email.TYPE, Email.TYPE_HOME).build());
		ops.add(data(StructuredPostal.CONTENT_ITEM_TYPE).withValue(StructuredPostal.STREET, "1 Long St")
				.withValue(StructuredPostal.CITY, "Beijing").withValue(StructuredPostal.TYPE,
						StructuredPostal.TYPE_HOME).build());
		// Holds &, < and >, so the upload must escape them, as in "<com>R&amp;D
		// &lt;Ltd&gt;</com>".
		ops.add(data(Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, "R&D <Ltd>")
				.withValue(Organization.TITLE, "Engineer").build());
		ops.add(data(Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, "met in 2019").build());
		ops.add(data(Event.CONTENT_ITEM_TYPE).withValue(Event.START_DATE, "1990-05-17")
				.withValue(Event.TYPE, Event.TYPE_BIRTHDAY).build());
		// The bytes 1, 2, 3, 4 encode in Base64 as "AQIDBA==", the buffer the first test looks for
		// on the server.
		ops.add(data(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, new byte[] { 1, 2, 3, 4 }).build());
		// Result 0 is the raw contact insert, so its URI ends in the raw contact id.
		return ContentUris.parseId(resolver.applyBatch("com.android.contacts", ops)[0].uri);
	}

	private static ContentProviderOperation.Builder data(String mimetype) {
		return ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, mimetype);
	}

	/**
	 * The group is inserted first, then one membership row per member points at its row id; with
	 * no members, the group stays empty.
	 */
	private long addGroup(String title, long... members) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, title);
		long group = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, values));
		for (long member : members) {
			values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, member);
			values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
			values.put(GroupMembership.GROUP_ROW_ID, group);
			resolver.insert(Data.CONTENT_URI, values);
		}
		return group;
	}

	private LabiTask send(String action) {
		LabiTask task = TaskPool.getInstance().newTask();
		host.sendToService(new Intent(action).putExtra("taskID", task.getId()));
		return task;
	}

	/**
	 * Scans every result in order and keeps the non-null values stored under key, so one task
	 * gathers values from all passes that report to it.
	 */
	private static List<Object> items(LabiTask task, String key) {
		List<Object> values = new ArrayList<>();
		for (Result result : task.getResults()) {
			Object value = ((ResultImpl) result).getItems().get(key);
			if (value != null) {
				values.add(value);
			}
		}
		return values;
	}

	/**
	 * Waits until at least count results carry labi_result, then reads them again; tests pass 2
	 * when a manual pass uploads and so queues a pull pass.
	 */
	private static List<Object> awaitResults(LabiTask task, int count) {
		PhoneHost.waitFor(() -> items(task, "labi_result").size() >= count);
		return items(task, "labi_result");
	}

	/** The value of a column of a raw contact's first data row of the kind, or null. */
	private String data(long rawContactId, String mimetype, String column) {
		// With no sort order, only the first matching row is read, so the helper suits kinds that
		// have a single row per contact.
		try (Cursor c = resolver.query(Data.CONTENT_URI, new String[] { column },
				Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(rawContactId), mimetype }, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** Sets a column of a raw contact's data rows of the kind, as the phone's contacts app does. */
	private void setData(long rawContactId, String mimetype, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// Updates every row of the kind for that raw contact, not only the first.
		resolver.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(rawContactId), mimetype });
	}

	private List<Long> liveContacts() {
		List<Long> ids = new ArrayList<>();
		// A raw contact deleted through the resolver can remain as a row flagged deleted, so only
		// rows with deleted=0 count. Ordering by _id puts the oldest contact first, and tests
		// index into that order.
		try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				"deleted=0", null, RawContacts._ID)) {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		}
		return ids;
	}

	/** The server's guid of a contact of cid c1 whose payload holds the text. */
	private String guidOf(String text) {
		// Returns the key of the first payload that contains the text, or null; the auto-mode test
		// polls for that null to go away.
		for (Map.Entry<String, String> contact : server.contacts("c1").entrySet()) {
			if (contact.getValue().contains(text)) {
				return contact.getKey();
			}
		}
		return null;
	}

	@Test
	public void syncCarriesLocalAddsEditsAndDeletesUp() throws Exception {
		long wei = addContact("Wei", "Zhang", "13800138000");
		long na = addContact("Na", "Li", "13900139000");
		addGroup("Friends", wei, na);

		// Two contacts in one group are uploaded by the first manual pass.
		LabiTask task = send(SYNC);
		// A manual pass that uploaded queues a pull pass, which reports to the same task.
		awaitResults(task, 2);

		// Both passes succeed and both report c2s; the first pass's TotalNum counts the two
		// contacts it sent.
		assertEquals(Arrays.asList("success", "success"), items(task, "labi_result"));
		assertEquals(Arrays.asList("c2s", "c2s"), items(task, "direction"));
		assertEquals(2, items(task, "TotalNum").get(0));
		String payload = server.contacts("c1").get(guidOf("<fn>Wei</fn>"));
		// Each field is checked with its type code and escaping, and the photo is checked in
		// Base64.
		for (String field : new String[] { "<ln>Zhang</ln>", "<ph t=\"MP\">13800138000</ph>",
				"<em t=\"HE\">Wei@example.com</em>", "<str>1 Long St</str><cty>Beijing</cty>",
				"<com>R&amp;D &lt;Ltd&gt;</com>", "<jt>Engineer</jt>", "<nts>met in 2019</nts>",
				"<birthday>1990-05-17</birthday>", "<buffer>AQIDBA==</buffer>" }) {
			assertTrue(field, payload.contains(field));
		}
		assertEquals(Arrays.asList("Friends"), new ArrayList<>(server.groups("c1").values()));
		assertEquals(2, server.members("c1").size());

		// One phone number is edited and the other contact is deleted, as the contacts app would
		// do.
		setData(wei, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "13700137000");
		resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, na), null, null);
		int before = server.calls().size();

		awaitResults(send(SYNC), 2);

		// Only the calls of this pass are checked: the edit goes up as a set and the deletion as a
		// del, with no add, and the deleted contact's membership goes too.
		List<String> calls = server.calls().subList(before, server.calls().size());
		assertTrue(calls.contains("sync.contacts.set"));
		assertTrue(calls.contains("sync.contacts.del"));
		assertFalse(calls.contains("sync.contacts.add"));
		assertEquals(1, server.contacts("c1").size());
		assertTrue(server.contacts("c1").get(guidOf("<fn>Wei</fn>")).contains("13700137000"));
		assertEquals(1, server.members("c1").size());
	}

	@Test
	public void syncBringsAnotherDevicesChangesDown() throws Exception {
		long wei = addContact("Wei", "Zhang", "13800138000");
		long na = addContact("Na", "Li", "13900139000");
		// The first pass uploads both contacts, so the server has guids that the other device can
		// edit and delete below.
		awaitResults(send(SYNC), 2);
		// A token for a second imei on the same cid stands in for another device making changes.
		String other = server.token("c1", "imei-2");
		server.call(other, "sync.contacts.add", "<item><luid>7</luid><guid>0</guid><src>1</src>"
				+ "<fn>Jun</fn><ln>Wang</ln><com>Acme &amp; Co</com><birthday>1985-01-02</birthday>"
				+ "<nts>new</nts><ph t=\"MP\">15912345678</ph><em t=\"WE\">jun@example.com</em>"
				+ "<addr t=\"WA\"><src>1</src><str>9 Main Rd</str><cty>Shanghai</cty></addr>"
				+ "<photo><encode>BASE64</encode><sufix>jpg</sufix><buffer>BQYH</buffer></photo>"
				+ "<ot t=\"X-SPEED-DIAL\">5</ot></item>");
		server.call(other, "sync.contacts.set", "<item><luid>8</luid><guid>" + guidOf("<fn>Wei</fn>")
				+ "</guid><src>1</src><fn>Wei</fn><ln>Zhang</ln><ph t=\"MP\">13600136000</ph></item>");
		server.call(other, "sync.contacts.del", "<item><luid>9</luid><guid>" + guidOf("<fn>Na</fn>")
				+ "</guid></item>");
		int before = server.calls().size();

		// A pass that only downloads reports one result, because it uploaded nothing and queues no
		// pull pass.
		awaitResults(send(SYNC), 1);

		assertEquals(2, liveContacts().size());
		assertTrue(liveContacts().contains(wei));
		assertFalse(liveContacts().contains(na));
		// The number is written to the provider in dashed 3-4-4 form, and the email is removed
		// because the server's copy had none.
		assertEquals("136-0013-6000", data(wei, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertNull(data(wei, Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
		// The contacts are ordered by _id: the edited contact keeps its id and the deleted one is
		// gone, so index 1 is the newly inserted contact.
		long jun = liveContacts().get(1);
		assertEquals("Jun", data(jun, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
		assertEquals("Wang", data(jun, StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
		assertEquals("Acme & Co", data(jun, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
		assertEquals("1985-01-02", data(jun, Event.CONTENT_ITEM_TYPE, Event.START_DATE));
		assertEquals("new", data(jun, Note.CONTENT_ITEM_TYPE, Note.NOTE));
		assertEquals("159-1234-5678", data(jun, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals("jun@example.com", data(jun, Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
		assertEquals("Shanghai", data(jun, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY));
		// The photo is written to the provider as the bytes decoded from the server's Base64
		// buffer, so encoding them again gives the same text.
		assertEquals("BQYH", Base64.encodeToString(resolverBlob(jun), Base64.NO_WRAP));
		List<String> calls = server.calls().subList(before, server.calls().size());
		// Changes that came down are not sent back up within the same pass.
		assertFalse(calls.contains("sync.contacts.add"));
		assertFalse(calls.contains("sync.contacts.set"));

		// The phone's next pass finds nothing of its own to send; an edit then sends the contact
		// with the fields the phone keeps beside the provider.
		before = server.calls().size();
		awaitResults(send(SYNC), 1);
		assertFalse(server.calls().subList(before, server.calls().size()).contains("sync.contacts.set"));
		setData(jun, Note.CONTENT_ITEM_TYPE, Note.NOTE, "edited");
		// An edit is uploaded, so the manual pass queues a pull pass and two results are awaited.
		awaitResults(send(SYNC), 2);
		String payload = server.contacts("c1").get(guidOf("<fn>Jun</fn>"));
		assertTrue(payload.contains("<nts>edited</nts>"));
		assertTrue(payload.contains("<ot t=\"X-SPEED-DIAL\">5</ot>"));
	}

	/**
	 * Reads the photo row's blob as raw bytes, or null when the contact has no photo row.
	 */
	private byte[] resolverBlob(long rawContactId) {
		try (Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Photo.PHOTO },
				Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(rawContactId), Photo.CONTENT_ITEM_TYPE }, null)) {
			return c.moveToFirst() ? c.getBlob(0) : null;
		}
	}

	@Test
	public void restoreReplacesThePhonesContactsWithTheServers() throws Exception {
		long wei = addContact("Wei", "Zhang", "13800138000");
		// The values mix & and ;, and a relation row and a neighbourhood are added, so the restore
		// must bring these back exactly.
		setData(wei, Note.CONTENT_ITEM_TYPE, Note.NOTE, "Lunch & coffee; Fridays");
		setData(wei, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.NEIGHBORHOOD, "Xihu");
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, wei);
		values.put(Data.MIMETYPE, Relation.CONTENT_ITEM_TYPE);
		values.put(Relation.NAME, "Haru");
		values.put(Relation.TYPE, Relation.TYPE_SPOUSE);
		resolver.insert(Data.CONTENT_URI, values);
		addGroup("Mum & Dad; Family", wei);
		// Uploads everything, so the server holds the contact, its group and its membership.
		awaitResults(send(SYNC), 2);
		// A phone-only contact and a server-only contact are made after the upload, so the restore
		// must drop the first and bring in the second.
		addContact("Local", "Only", "13500135000");
		server.call(server.token("c1", "imei-2"), "sync.contacts.add",
				"<item><luid>7</luid><guid>0</guid><src>1</src><fn>Jun</fn><ph t=\"MP\">15912345678</ph></item>");

		ContentValues sim = new ContentValues();
		sim.put(RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.sim");
		// A raw contact under the SIM account type, which the restore must not touch.
		long simContact = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, sim));

		LabiTask task = send("com.belvinia.android.labi.intent.RESTORE");
		awaitResults(task, 1);

		// Code 2, a restore, reaches the task as ResultImpl(1).
		Result result = task.getResults().get(task.getResults().size() - 1);
		assertEquals(1, ((ResultImpl) result).getCode());
		assertEquals(Arrays.asList("success"), items(task, "labi_result"));
		assertTrue(items(task, "direction").contains("s2c"));
		List<Long> contacts = liveContacts();
		// The SIM contact, which sync leaves out, stays.
		assertTrue(contacts.remove(Long.valueOf(simContact)));
		// Apart from the SIM contact, only the server's two contacts remain. The original raw
		// contact id is gone, because the restore inserted the contact again with a new id.
		assertEquals(2, contacts.size());
		assertFalse(contacts.contains(wei));
		List<String> names = new ArrayList<>();
		for (long id : contacts) {
			names.add(data(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
		}
		// The restored contact was inserted before the server-only one, so it comes first in _id
		// order.
		assertEquals(Arrays.asList("Wei", "Jun"), names);
		assertEquals("138-0013-8000", data(contacts.get(0), Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		// Text with "&" before ";", a relation and a neighbourhood come back as they went up.
		assertEquals("Lunch & coffee; Fridays", data(contacts.get(0), Note.CONTENT_ITEM_TYPE, Note.NOTE));
		assertEquals("R&D <Ltd>", data(contacts.get(0), Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
		assertEquals("Haru", data(contacts.get(0), Relation.CONTENT_ITEM_TYPE, Relation.NAME));
		assertEquals(String.valueOf(Relation.TYPE_SPOUSE), data(contacts.get(0), Relation.CONTENT_ITEM_TYPE,
				Relation.TYPE));
		assertEquals("Xihu", data(contacts.get(0), StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.NEIGHBORHOOD));
		try (Cursor c = resolver.query(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE },
				"deleted=0", null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("Mum & Dad; Family", c.getString(1));
			// The membership row points at the row id of the restored group, not of the old one.
			assertEquals(c.getString(0), data(contacts.get(0), GroupMembership.CONTENT_ITEM_TYPE,
					GroupMembership.GROUP_ROW_ID));
		}

		// The server knows the new local ids: a later pass adds and deletes nothing, and what a
		// membership row changed on the phone goes up as it was.
		Map<String, String> held = server.contacts("c1");
		int before = server.calls().size();
		// The restore must have told the server the new local ids, or this pass would delete and
		// add contacts again.
		awaitResults(send(SYNC), 1);
		for (String call : server.calls().subList(before, server.calls().size())) {
			assertFalse(call, call.matches("sync\\.(contacts|ContactGroup|ContactGroupMember)\\.(add|del)"));
		}
		assertEquals(held, server.contacts("c1"));
		assertEquals(1, server.groups("c1").size());
		assertEquals(1, server.members("c1").size());
	}

	@Test
	public void cancelStopsAPassBeforeItsNextRequest() throws Exception {
		addGroup("Friends", addContact("Wei", "Zhang", "13800138000"));
		// When the contact add arrives, the hook posts CANCEL and blocks until the engine reports
		// the flag, so the cancel is set before the server's reply returns.
		server.onCall(method -> {
			if ("sync.contacts.add".equals(method)) {
				host.sendToService(new Intent("com.belvinia.android.labi.intent.CANCEL"));
				PhoneHost.waitFor(() -> SyncEngine.getInstance().isCancelRequested());
			}
		});

		LabiTask task = send(SYNC);
		PhoneHost.waitFor(() -> server.calls().contains("sync.contacts.add"));
		// Destroying the service ends the pass, so every call recorded after the add was made by
		// the cancelled pass.
		host.destroyService();

		// A cancelled pass reports no labi_result to its task.
		assertTrue(items(task, "labi_result").isEmpty());
		List<String> calls = server.calls();
		// After the add, no contact, group or member request is sent.
		for (String call : calls.subList(calls.indexOf("sync.contacts.add") + 1, calls.size())) {
			assertFalse(call, call.startsWith("sync.contacts") || call.startsWith("sync.ContactGroup"));
		}
	}

	@Test
	public void aServerThatLostItsDataGetsEveryContactAgain() throws Exception {
		addContact("Wei", "Zhang", "13800138000");
		addContact("Na", "Li", "13900139000");
		awaitResults(send(SYNC), 2);
		// The server drops every record of c1, while the phone still holds the guids from the
		// first pass.
		server.forget("c1");

		// One pass succeeds and the server again holds both contacts.
		assertEquals(Arrays.asList("success"), awaitResults(send(SYNC), 1));

		assertEquals(2, server.contacts("c1").size());
	}

	@Test
	public void inAutoModeALocalChangeIsSentWithoutBeingAsked() throws Exception {
		SyncMode.getInstance().setAuto(true);
		try {
			// A start with a token queues a first pass in auto mode.
			LaBiForLewaService.refreshAccessToken();
			host.sendToService(new Intent());
			// The member feed call shows that the first pass has run, so the contact added next is
			// a new local change.
			PhoneHost.waitFor(() -> server.calls().contains("sync.ContactGroupMemberS2C.sync"));
			addContact("Wei", "Zhang", "13800138000");

			// No SYNC intent is sent, so only the change itself can start the pass that uploads
			// the contact.
			PhoneHost.waitFor(() -> guidOf("<fn>Wei</fn>") != null);
		} finally {
			// Auto mode is reset even when the wait fails, so it cannot leak into later tests.
			SyncMode.getInstance().setAuto(false);
		}
	}
}
