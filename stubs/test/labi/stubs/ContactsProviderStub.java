/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: an in-memory SQLite database with the raw_contacts, data and groups tables and the
 * columns the app reads and writes. It keeps a version on each raw contact and group that goes up
 * on every change to it or to its data rows, marks rows deleted unless the caller is a sync
 * adapter (then they are removed, with their data rows and group memberships), and tells
 * observers of RawContacts.CONTENT_URI and Groups.CONTENT_URI about each change. The settings
 * URI lists the accounts that raw contacts and groups are filed under. ContentProvider's own
 * applyBatch runs the batches, back references included.
 */
package labi.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.List;

public final class ContactsProviderStub extends ContentProvider {
	private static final String RAW_CONTACTS = "raw_contacts";
	private static final String DATA = "data";
	private static final String GROUPS = "groups";
	private static final String SETTINGS = "settings";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Only the columns below exist: unlike the phone's contacts provider, there is no dirty,
		// sourceid, sync1 to sync4 or contact_id column, so naming one fails with an SQLite error.
		db = SQLiteDatabase.create(null);
		// AUTOINCREMENT: the app maps server ids to local ids, so a removed id must never come back.
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " account_name TEXT, account_type TEXT, starred INTEGER DEFAULT 0,"
				+ " custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0,"
				+ " version INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)");
		// data1..data10 and the data15 blob (the photo) are all the kinds the app writes need.
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL");
		for (int i = 1; i <= 10; i++) {
			data.append(", data").append(i).append(" TEXT");
		}
		db.execSQL(data.append(", data15 BLOB)").toString());
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " account_name TEXT, account_type TEXT, title TEXT, group_visible INTEGER DEFAULT 0,"
				+ " version INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String table = table(uri);
		if (table.equals(SETTINGS)) {
			// Unlike the phone's provider, which applies them, this ignores the projection,
			// selection, arguments and sort order for the settings URI.
			return db.rawQuery("SELECT account_name, account_type FROM raw_contacts"
					+ " WHERE account_type IS NOT NULL"
					+ " UNION SELECT account_name, account_type FROM groups WHERE account_type IS NOT NULL", null);
		}
		return db.query(table, projection, where(uri, selection), args(uri, args), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		// A settings URI passes table() but has no table here, so insertOrThrow throws, where the
		// phone's provider stores the row.
		long id = db.insertOrThrow(table, "account_name", values);
		if (table.equals(DATA)) {
			bumpOwners("_id=?", new String[] { String.valueOf(id) });
		}
		notifyChange(table);
		return ContentUris.withAppendedId(contentUri(table), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String table = table(uri);
		String where = where(uri, selection);
		args = args(uri, args);
		// Versions go up first, while the selection still picks the same rows.
		if (table.equals(DATA)) {
			bumpOwners(where, args);
		} else {
			bump(table, where, args);
		}
		int count = db.update(table, values, where, args);
		if (count > 0) {
			notifyChange(table);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		if (!table.equals(DATA) && !uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false)) {
			ContentValues deleted = new ContentValues();
			deleted.put("deleted", 1);
			return update(uri, deleted, selection, selectionArgs);
		}
		String where = where(uri, selection);
		String[] args = args(uri, selectionArgs);
		if (table.equals(DATA)) {
			return deleteData(where, args);
		}
		String owned = " IN (SELECT _id FROM " + table + " WHERE " + where + ")";
		if (table.equals(RAW_CONTACTS)) {
			db.execSQL("DELETE FROM data WHERE raw_contact_id" + owned, bindArgs(args));
		} else {
			deleteData("mimetype=? AND data1" + owned,
					prepend(GroupMembership.CONTENT_ITEM_TYPE, args));
		}
		int count = db.delete(table, where, args);
		if (count > 0) {
			notifyChange(table);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Always null here; the phone's provider returns the URI's MIME type, such as
		// RawContacts.CONTENT_TYPE.
		return null;
	}

	/** Data rows are always really removed; their raw contacts count it as a change. */
	private int deleteData(String where, String[] args) {
		bumpOwners(where, args);
		int count = db.delete(DATA, where, args);
		if (count > 0) {
			notifyChange(DATA);
		}
		return count;
	}

	private void bump(String table, String where, String[] args) {
		db.execSQL("UPDATE " + table + " SET version = version + 1 WHERE " + where, bindArgs(args));
	}

	/** Bumps the raw contacts that own the data rows the selection picks. */
	private void bumpOwners(String where, String[] args) {
		bump(RAW_CONTACTS, "_id IN (SELECT raw_contact_id FROM data WHERE " + where + ")", args);
	}

	/** The app's selection, narrowed to one row when the URI ends in an id; never empty. */
	private static String where(Uri uri, String selection) {
		String where = uri.getPathSegments().size() > 1
				? DatabaseUtils.concatenateWhere("_id=?", selection) : selection;
		return TextUtils.isEmpty(where) ? "1" : where;
	}

	private static String[] args(Uri uri, String[] args) {
		List<String> path = uri.getPathSegments();
		return path.size() > 1 ? prepend(path.get(1), args) : args;
	}

	private static String[] prepend(String arg, String[] args) {
		return args == null ? new String[] { arg } : DatabaseUtils.appendSelectionArgs(new String[] { arg }, args);
	}

	private static Object[] bindArgs(String[] args) {
		return args == null ? new Object[0] : args;
	}

	private static String table(Uri uri) {
		String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		// Nested URIs such as raw_contacts/#/data, which the phone's provider accepts, are
		// rejected here.
		if (!List.of(RAW_CONTACTS, DATA, GROUPS, SETTINGS).contains(table) || uri.getPathSegments().size() > 2) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return table;
	}

	private static Uri contentUri(String table) {
		return Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, table);
	}

	/** Data changes are raw contact changes to an observer of RawContacts.CONTENT_URI. */
	private void notifyChange(String table) {
		Uri uri = table.equals(GROUPS) ? Groups.CONTENT_URI : RawContacts.CONTENT_URI;
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
