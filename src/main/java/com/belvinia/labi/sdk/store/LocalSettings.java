/*
 * Gives string getters and setters over the configuration row of table tbl_cfg in the database
 * that DatabaseHelper opens. One shared instance is created on first use from the Context passed
 * then, and later contexts are ignored. Every accessor goes through get or set with one column
 * name, and every database step holds the helper's lock. Getter and setter pairs always use the
 * same column, so a value set by one is read back by its twin.
 */
package com.belvinia.labi.sdk.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.labi.sdk.transaction.DatabaseHelper;

/**
 * The app's settings, kept in the single row of tbl_cfg.
 */
public final class LocalSettings {
	/**
	 * Created on first use inside the synchronized getInstance, so two threads never build two
	 * instances.
	 */
	private static LocalSettings instance = null;

	private final DatabaseHelper dbHelper;

	private LocalSettings(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Only the first caller's Context reaches DatabaseHelper; later contexts are ignored.
	 */
	public static synchronized LocalSettings getInstance(Context context) {
		if (instance == null) {
			instance = new LocalSettings(context);
		}
		return instance;
	}

	/**
	 * All access is serialized on the helper object, as RecordStore's is, so that a store's
	 * close() does not fall between two steps here.
	 */
	private String get(String column) {
		synchronized (dbHelper) {
			// Asks for one column, ordered by _id and limited to 1, so the value always comes from
			// the row with the lowest _id even if more rows exist.
			Cursor cursor = dbHelper.getWritableDatabase().query("tbl_cfg",
					new String[] { column }, null, null, null, null, "_id", "1");
			try {
				// Gives null when the table has no row, and also when the column holds SQL NULL,
				// so a value that was never set and a cleared value read the same.
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		}
	}

	private void set(String column, String value) {
		// The ContentValues are built before the lock is taken, because building them touches no
		// database.
		ContentValues values = new ContentValues();
		values.put(column, value);
		synchronized (dbHelper) {
			// With no where clause, the value is written to every row. update inserts nothing, so
			// with an empty table nothing is stored.
			dbHelper.getWritableDatabase().update("tbl_cfg", values, null, null);
		}
	}

	/**
	 * Sets every value of the row back to null.
	 */
	public void clear() {
		ContentValues values = new ContentValues();
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The query is run only to learn the table's column names, which the cursor gives even
			// when the table has no row; new columns are therefore cleared without a change here.
			Cursor cursor = db.query("tbl_cfg", null, null, null, null, null, null, "1");
			for (String column : cursor.getColumnNames()) {
				if (!"_id".equals(column)) {
					values.putNull(column);
				}
			}
			cursor.close();
			// A single update nulls every column except _id in every row, under the same lock as
			// the query.
			db.update("tbl_cfg", values, null, null);
		}
	}

	public String getAccessToken() {
		return get("accesstoken");
	}

	public void setAccessToken(String accessToken) {
		set("accesstoken", accessToken);
	}

	public String getCid() {
		return get("cid");
	}

	public void setCid(String cid) {
		set("cid", cid);
	}

	public String getSyncMode() {
		return get("cntsyncmode");
	}

	public void setSyncMode(String syncMode) {
		set("cntsyncmode", syncMode);
	}

	public String getContactSvrStamp() {
		return get("cntlastsvr");
	}

	public void setContactSvrStamp(String stamp) {
		set("cntlastsvr", stamp);
	}

	public String getGroupSvrStamp() {
		return get("cntgrplastsvr");
	}

	public void setGroupSvrStamp(String stamp) {
		set("cntgrplastsvr", stamp);
	}

	public String getGroupMemberSvrStamp() {
		return get("cntgmlastsvr");
	}

	public void setGroupMemberSvrStamp(String stamp) {
		set("cntgmlastsvr", stamp);
	}

	/**
	 * The server's newest contact change time (tmcnt), read back by getContactSvrTime.
	 */
	public void setContactSvrTime(String time) {
		set("tmcnt", time);
	}

	/**
	 * Values are stored and returned as text, so callers parse numbers themselves, as the tests do
	 * with Long.parseLong.
	 */
	public String getContactSvrTime() {
		return get("tmcnt");
	}

	public void setGroupSvrTime(String time) {
		set("tmcntgrp", time);
	}

	public String getGroupSvrTime() {
		return get("tmcntgrp");
	}

	public void setGroupMemberSvrTime(String time) {
		set("tmcntgm", time);
	}

	public String getGroupMemberSvrTime() {
		return get("tmcntgm");
	}
}
