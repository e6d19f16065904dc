/*
 * Creates, renames, hard-deletes and reads contact groups through the Android contacts provider,
 * and removes a raw contact's membership in a group. insertGroup first scans the contacts settings
 * for a Google account so that new groups are attached to it. It reuses a non-deleted group with
 * the same title instead of creating a second one. updateGroup falls back to insertGroup when the
 * given row is gone, and loadGroup reads back the title and version for a row id.
 */
package com.belvinia.labi.sdk.transaction.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.XmlUtils;

import java.io.IOException;

public final class GroupManager {

	private static final Uri GROUPS_URI = ContactsContract.Groups.CONTENT_URI;

	private ContentResolver resolver;

	private Context context;

	public GroupManager(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	/**
	 * These fields name the account used for newly inserted groups. Both stay null until
	 * loadGoogleAccount finds a row whose type is com.google, and they keep their last value if a
	 * later scan finds none.
	 */
	private String accountName = null;
	private String accountType = null;

	/**
	 * Returns the row id of the created or reused group. With lid -1, or with a lid whose row is
	 * missing or marked deleted, it looks up a live group by title and inserts one only when none
	 * is found. With a lid that still names a live group, it returns 0 and writes nothing. A blank
	 * title raises IOException without touching the groups table.
	 */
	public final long insertGroup(GroupItem item) throws IOException {
		ContentValues values = new ContentValues();
		String groupName = item.getGroupName();
		long lid = item.getLocalId();

		loadGoogleAccount();

		if (!XmlUtils.isBlank(groupName)) {
			if (lid == -1) {
				long id = findGroupIdByTitle(groupName);
				if (id == 0) {
					values.put(Groups.TITLE, groupName);
					values.put(Groups.ACCOUNT_NAME, this.accountName);
					values.put(Groups.ACCOUNT_TYPE, this.accountType);
					values.put(Groups.GROUP_VISIBLE, "1");
					Uri url = this.resolver.insert(ContactsContract.Groups.CONTENT_URI, values);
					id = ContentUris.parseId(url);
					DebugLog.log("GroupsManager", "insert: " + id);

					return id;
				} else {
				    DebugLog.log("GroupsManager", "duplicate group ");
				    return id;
				}
			} else if (!groupExists(lid)) {
				long id = findGroupIdByTitle(groupName);
				if (id == 0) {
					values.put(Groups.TITLE, groupName);
					values.put(Groups.ACCOUNT_NAME, this.accountName);
					values.put(Groups.ACCOUNT_TYPE, this.accountType);
					values.put(Groups.GROUP_VISIBLE, "1");
					Uri url = this.resolver.insert(ContactsContract.Groups.CONTENT_URI, values);
					id = ContentUris.parseId(url);
					DebugLog.log("GroupsManager", "insert: " + id);

					return id;
				} else {
				    DebugLog.log("GroupsManager", "duplicate group");
				    return id;
				}
			}

			return 0;
		} else {
			throw new IOException("insert group fail because group title is null");
		}
	}

	/**
	 * Reads every row of the contacts settings table. If several com.google accounts are listed,
	 * the last one read wins.
	 */
	private void loadGoogleAccount() {
		Cursor c = null;
		c = this.resolver.query(ContactsContract.Settings.CONTENT_URI, null, null, null, null);

		while (c != null && c.moveToNext()) {
			String accountName = c.getString(c.getColumnIndex(ContactsContract.Settings.ACCOUNT_NAME));
			String accountType = c.getString(c.getColumnIndex(ContactsContract.Settings.ACCOUNT_TYPE));

			if ("com.google".equals(accountType)) {
				this.accountName = accountName;
				this.accountType = accountType;

				DebugLog.log("GroupsManager", "google accountName is " + this.accountName + " accountType is "
						+ this.accountType);
			}
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Returns the id of a non-deleted group with exactly this title, or 0 when there is none. When
	 * several groups match, the id from the last row read is kept.
	 */
	private int findGroupIdByTitle(String groupName) {
		// 判断是否已存在标题相同的组
		Cursor c = null;
		int lid = 0;

		c = this.resolver.query(ContactsContract.Groups.CONTENT_URI, new String[] { ContactsContract.Groups._ID },
				ContactsContract.Groups.TITLE + "=? AND " + Groups.DELETED + "=0", new String[] { groupName }, null);

		if (c != null) {
			while (c.moveToNext()) {
				lid = c.getInt(c.getColumnIndexOrThrow(ContactsContract.Groups._ID));
				DebugLog.log("GroupsManager", "lid is " + lid);
			}

			c.close();
		}

		return lid;
	}

	/**
	 * If the row is missing or marked deleted, the item is inserted instead and insertGroup's
	 * result is returned, which may differ from the given id. Otherwise only the title is
	 * rewritten and the given id is returned. A blank title raises IOException.
	 */
	public final long updateGroup(long id, GroupItem item) throws Exception {

		ContentValues values;

		if (!groupExists(id)) {
			DebugLog.log("GroupsManager", "Tried to update a non existing group. Creating a new one.");
			return (insertGroup(item));
		}

		if (!XmlUtils.isBlank(item.getGroupName())) {
			values = new ContentValues();
			values.put(Groups.TITLE, item.getGroupName());

			if (context.getContentResolver().update(GROUPS_URI, values, ContactsContract.RawContacts._ID + "=" + id,
					null) < 0) {
				Log.e("GroupsManager", "Cannot update group: " + id);
				throw new IOException("Cannot update group: " + id);
			}
		} else {
			throw new IOException("update groups fail because title is null");
		}

		return id;

	}

	public final void deleteGroup(long id) throws IOException {
		DebugLog.log("GroupsManager", "Hard deleting group: " + id);

		// 硬删除
		int rows;
		// Marking the call as coming from a sync adapter makes the provider remove the row
		// outright instead of only setting its deleted flag.
		Uri uri = Groups.CONTENT_URI.buildUpon().appendQueryParameter(
				ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

		rows = this.resolver.delete(uri, Groups._ID + "=" + id, null);

		DebugLog.log("GroupsManager", "The number of rows deleted is " + rows);
		if (rows < 0) {
			DebugLog.log("GroupsManager", "Cannot delete group: " + id);
			throw new IOException("Cannot delete group: " + id);
		}
	}

	/**
	 * Returns true only when a row with this id is found and its deleted column is null or
	 * anything other than "1". A missing row counts as not existing.
	 */
	private boolean groupExists(long id) {
		String[] projection = new String[] { RawContacts._ID, Groups.DELETED };
		Uri uri = ContentUris.withAppendedId(Groups.CONTENT_URI, id);
		Cursor c = this.resolver.query(uri, projection, Groups._ID + "=" + id, null, null);
		String isdelete = null;

		boolean result = false;

		if ((c != null) && (c.moveToFirst())) {
			isdelete = c.getString(c.getColumnIndexOrThrow(Groups.DELETED));
			if (isdelete == null || !isdelete.equals("1")) {
				result = true;
			}
		}

		if (c != null) {
			c.close();
		}

		return result;

	}

	public final GroupItem loadGroup(String lid) throws IOException {
		DebugLog.log("GroupsManager", "Loading group id:" + lid);
		GroupItem item = new GroupItem();
		loadGroup(lid, item);
		return item;
	}

	/**
	 * Fills the item from the first non-deleted row with this id and stores the version column as
	 * the item's clistamp. It throws IOException when no such row exists, and the cursor is closed
	 * on both paths.
	 */
	private void loadGroup(String lid, GroupItem item) throws IOException {
		DebugLog.log("GroupsManager", "Loading all fields for " + lid);
		Cursor c = this.resolver.query(ContactsContract.Groups.CONTENT_URI, null,
				ContactsContract.Groups._ID + "=? AND " + Groups.DELETED + "=0", new String[] { String.valueOf(lid) },
				null);
		String groupName = null;
		String version = null;
		int idx = 0;

		if (c != null && c.moveToNext()) {
			idx = c.getColumnIndexOrThrow(Groups.VERSION);
			groupName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Groups.TITLE));
			version = c.getString(idx);

			item.setGroupName(groupName);
			item.setClistamp(version);
			item.setLocalId(lid);

			c.close();
			return;
		}

		if (c != null) {
			c.close();
		}
		// found nothing
		throw new IOException("can't load group info");
	}

	/**
	 * getLid() supplies the group row id and getLuid() the raw contact id. If either is blank,
	 * nothing is deleted.
	 */
	public final void removeMembership(ContactRecord contactRecord) {
		String groupId = contactRecord.getLid();
		String rawContactId = contactRecord.getLuid();
		if (XmlUtils.isBlank(rawContactId) || XmlUtils.isBlank(groupId)) {
			return;
		}

		// Deletes only the group membership data rows that link this raw contact to this group.
		// The contact's other data rows and the group itself are kept.
		this.resolver.delete(
				ContactsContract.Data.CONTENT_URI,
				ContactsContract.Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + "=? AND "
						+ GroupMembership.GROUP_ROW_ID + "=?",
				new String[] { GroupMembership.CONTENT_ITEM_TYPE, rawContactId, groupId });
	}

}
