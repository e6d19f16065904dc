/*
 * Opens the app's SQLite database "labi.db" at schema version 6 through one shared helper
 * instance. On first creation it builds four tables and seeds tbl_cfg with one row whose
 * cntsyncmode is 'all'; onUpgrade leaves an existing database's tables as they are.
 */
package com.belvinia.labi.sdk.transaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

	private Context context;
	
	private static DatabaseHelper instance = null;
	private DatabaseHelper(Context context) {
		super(context, "labi.db", null, 6);
		this.context = context;
	}
	
	/**
	 * The first call fixes the Context the helper keeps; later calls return that same instance and
	 * ignore their argument.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if(instance == null){
			instance =  new DatabaseHelper(context);
		}
		return instance;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_cfg (_id INTEGER PRIMARY KEY,username TEXT," +
		  "password TEXT,accesstoken TEXT,cntsyncmode TEXT,version TEXT,created TEXT,tmcnt TEXT," +
		  "tmcntgrp TEXT,tmcntgm TEXT,cntstatus TEXT,cntlastsvr TEXT,cntlastcli TEXT," +
		  "cntgrplastsvr TEXT,cntgrplastcli TEXT,cntgmlastsvr TEXT,cntgmlastcli TEXT,cid TEXT)");
		// Seeds the only config row: every other column starts as NULL, and SQLite assigns _id
		// because it is an INTEGER PRIMARY KEY.
		db.execSQL("INSERT INTO tbl_cfg (cntsyncmode )  VALUES('"+
		  "all')");
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_cnt (_luid INTEGER PRIMARY KEY, _guid TEXT, _revision TEXT, _starred TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_cot (_luid INTEGER PRIMARY KEY, speeddial TEXT, photosticker TEXT, ringmessage TEXT, blackberrypin TEXT, assistantnum TEXT, birthday TEXT, anniversary TEXT, event TEXT, userone TEXT, usertwo TEXT, userthree TEXT, userfour TEXT, userdefined TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_cgs (_luid INTEGER PRIMARY KEY, _guid TEXT, _revision TEXT, _cids TEXT);");
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
