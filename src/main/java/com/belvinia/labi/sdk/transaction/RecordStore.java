/*
 * Keeps one SQLite table of records keyed by a numeric local id (_luid), each with a global id
 * (_guid), a revision and, depending on the table, a starred flag or a cids field. String-based
 * writes split a dash-separated value into columns according to the table name, while the
 * ContentValues batches write rows the caller has built. Each query, insert, update and delete is
 * issued while holding the DatabaseHelper's monitor. Batch writes run in one transaction that is
 * rolled back and rethrown on a RuntimeException. Query methods hand back open cursors that the
 * caller must close, and after close() every method skips the database.
 */
package com.belvinia.labi.sdk.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于对Hippo中需要共享与存储的数据进行操作，该类包括CRUD等操作
 */
public final class RecordStore {

	/**
	 * db's column names
	 * 数据库表的列名
	 */
	private final String[] luidColumns = {
        "_luid"
    };
	    
	/**
	 * Projection for contains, which only counts matching rows and never reads this column.
	 */
	private final String[] guidColumns = {
	        "_guid"
	};
	
	/**
	 * Projection for queryLuidGuid.
	 */
	private final String[] luidGuidColumns = {
        "_luid",
        "_guid"
	};
    
	/**
	 * Projection shared by getVersion, which reads only _revision, and queryRevisions.
	 */
	private final String[] luidGuidRevisionColumns = {
        "_luid",
        "_guid",
        "_revision"
	};
	
	/**
	 * Projection for queryAll; it holds _starred but not _cids, which only cidsColumns and getCids
	 * select.
	 */
	private final String[] allColumns = {
        "_luid", "_guid", "_revision",
        "_starred"
	};
	
	/**
	 * Projection for queryCids.
	 */
	private final String[] cidsColumns = {
        "_luid", 
        "_guid",
        "_cids"
    };
	
	/**
	 * table name
	 */
	private String tableName = null;

	/**
	 * Set in the constructor and cleared only by close(); every method checks it for null and
	 * locks on it, so after close() reads return null or false and writes do nothing.
	 */
	private DatabaseHelper dbHelper = null;
	
	/**
	 * The table name fixed here decides how insert, update, replaceBatch and updateBatch split a
	 * value into columns, with separate layouts for "tbl_cnt" and "tbl_cgs".
	 */
	public RecordStore(Context context, String tableName) {
		super();
        this.tableName = tableName;
		dbHelper = DatabaseHelper.getInstance(context);
	}
	
	/**
	 * 方法描述:直接添加一条键值记录到记录存储中
	 * 
	 * @param value 一条数据记录的内容
	 */
	public void insert(String key, String value) {
	    ContentValues values = new ContentValues();
	    values.put("_luid", key);
	    
	    // For tbl_cnt the value is revision-guid-starred: "3-abc-1" gives _revision 3, _guid abc
	    // and _starred 1, while "3" sets only _revision. Parts after the third are ignored, and
	    // split drops trailing empty parts, so "3-" yields just "3".
	    if (tableName == "tbl_cnt") {
	        String[] v = value.split("-");
	        values.put("_revision", v[0]);
	        if (v.length > 1)
	            values.put("_guid", v[1]);
	        if (v.length > 2)
	            values.put("_starred", v[2]);
	    } else if (tableName == "tbl_cgs") {
	        // For tbl_cgs the order is guid-revision-cids, so "g1-4-7" gives _guid g1, _revision 4
	        // and _cids 7.
	        String[] v = value.split("-");
            values.put("_guid", v[0]);
            if (v.length > 1)
                values.put("_revision", v[1]);
            if (v.length > 2)
                values.put("_cids", v[2]);
        } else {
	        // Any other table stores the whole value, dashes included, as _guid.
	        values.put("_guid", value);
        }
	    
	    if(dbHelper != null) {
	    	synchronized (dbHelper) {
		    	// A plain insert with no delete first; if the row breaks a table constraint,
		    	// insert returns -1 and only an error log results, nothing is thrown.
		    	if (dbHelper.getWritableDatabase().insert(tableName, null, values) != -1)
		            DebugLog.log("HIPPO", "Insert new record: Key:" +key+" Value:" +value);
		        else 
		            DebugLog.log("HIPPO", "Error while insert new record: Key:" +key+" Value:" +value);
	    	}
	    }
	}
	
	/**
	 * 向该数据记录存储中直接插入一批数据记录
	 * 
	 * @param idList 数据记录表中的主键id值
	 * @param valuesList 对应主键id的数据
	 */
	public void replaceBatch(List<String> idList, List<String> valuesList) {
	    // All rows are built before taking the lock. valuesList is read by the same index as
	    // idList, so it must have at least idList.size() entries, or get throws before any write.
	    List<ContentValues> list = new ArrayList<ContentValues>();
	    
	    for (int i = 0; i < idList.size(); i++) {
	        String key = idList.get(i);
	        String value = valuesList.get(i);
	        ContentValues values = new ContentValues();
	        values.put("_luid", key);
	        
	        if (tableName == "tbl_cnt") {
	            String[] v = value.split("-");
	            values.put("_revision", v[0]);
	            if (v.length > 1)
	                values.put("_guid", v[1]);
	            if (v.length > 2)
	                values.put("_starred", v[2]);
	        } else if (tableName == "tbl_cgs") {
	            String[] v = value.split("-");
	            values.put("_guid", v[0]);
	            if (v.length > 1)
	                values.put("_revision", v[1]);
	            if (v.length > 2)
	                values.put("_cids", v[2]);
	        } else {
	            values.put("_guid", value);
	        }
	        
	        list.add(values);
	    }
	    
	    if (dbHelper != null) {
	        synchronized (dbHelper) {
	            SQLiteDatabase db = dbHelper.getWritableDatabase();
	            if (db != null) {
	                // One transaction covers the whole batch, so either every delete and insert in
	                // it is kept or none is.
	                db.beginTransaction();
	                
	                try {
	                    for (int i = 0; i < idList.size(); i++) {
	                        ContentValues values = list.get(i);
	                        // 冲突插入之前，先删除guid和luid相同的数据记录(UNIQUE)
	                        // 防止主键冲突(删除luid相同的数据记录)
	                        db.delete(tableName, "_luid=?", new String[]{String.valueOf(idList.get(i))});
	                        DebugLog.log("HIPPO", "Delete record with luid = " + idList.get(i));
	                        
	                        // 防止主键冲突(删除guid相同的数据记录)
	                        String guid = values.getAsString("_guid");
	                        // Rows holding the incoming _guid are removed too, so after the insert
	                        // that guid sits on no row but the new one; a blank or absent guid
	                        // skips this delete.
	                        if (!XmlUtils.isBlank(guid)) {
	                            db.delete(tableName, "_guid=?", new String[]{guid});
	                            DebugLog.log("HIPPO", "Delete record with guid = " + guid);
	                        }
	                        
	                        // The insert runs only after both deletes, so a row with the same luid
	                        // or guid no longer blocks it.
	                        if (db.insert(tableName, null, values) != -1)
	                            DebugLog.log("HIPPO",
	                                    "Insert new record: Key:" + idList.get(i) + " Value:"
	                                            + valuesList.get(i));
	                        else
	                            DebugLog.log("HIPPO",
	                                    "Error while insert new record: Key:" + idList.get(i)
	                                            + " Value:" + valuesList.get(i));
	                        
	                    }
	                    // Marks the batch for commit; the endTransaction after the try block then
	                    // commits it.
	                    db.setTransactionSuccessful();
	                } catch (RuntimeException e) {
	                    // Ending without the success mark rolls back every row already written in
	                    // this batch before the exception propagates.
	                    db.endTransaction();
	                    throw e;
	                }
	                db.endTransaction();
	            }
	            
	        }
	    }
	}
	
	/**
	 * 方法描述:更新记录存储中的一条键值记录
	 * 
	 * @param value 一条数据记录的内容
	 */
	public void update(String key, String value) {
		int intkey;
		try {
			// The key must parse as an int, which is then put into the where clause as a number:
			// key "12" gives "_luid=12", while "12a" is logged and the method returns without
			// touching the table.
			intkey = Integer.parseInt(key);
		} catch (NumberFormatException e) {
			DebugLog.log("HIPPO", "Update Invalid key " + key);
			return;
		}
		
        // This path changes the existing row in place, so columns missing from values, such as
        // _starred when a tbl_cnt value has only two parts, keep their old content.
        ContentValues values = new ContentValues();
        values.put("_luid", key);
        
        if (tableName == "tbl_cnt") {
            String[] v = value.split("-");
            values.put("_revision", v[0]);
            if (v.length > 1)
                values.put("_guid", v[1]);
            if (v.length > 2)
                values.put("_starred", v[2]);
        } else if (tableName == "tbl_cgs") {
            String[] v = value.split("-");
            values.put("_guid", v[0]);
            if (v.length > 1)
                values.put("_revision", v[1]);
            if (v.length > 2){
            	// In this path a third part of "-1" stores an empty _cids, which clears the field,
            	// so "9-2--1" gives parts "9", "2", "" and "-1"; insert and replaceBatch store
            	// v[2] as given.
            	if ("-1".equals(v[2])) 
            		values.put("_cids", "");
            	else 
            		values.put("_cids", v[2]);
            	
            }
        } else {
            values.put("_guid", value);
        }
		
		if (dbHelper != null) {
			synchronized (dbHelper) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				int updatedRows = db.update(tableName, values, "_luid=" + intkey, null);
				DebugLog.log("HIPPO", "update row is:" + updatedRows);
				
				// Only exactly one changed row counts as success; zero rows, meaning no such luid,
				// is only logged, and the caller is not told.
				if(updatedRows ==1){
					DebugLog.log("HIPPO", "Update record. Key: " + key + " value: "
                                 + value);
				}else{
					DebugLog.log("HIPPO", "Error while update record. Key: " + key
                                 + " value: " + value);
				}
				
			}
		}
		
	}
	
   /**
     * 在该数据记录存储中替换一批数据记录(先删除再插入)
     * 
     * @param idList 数据记录表中的主键id值
     * @param valuesList 对应主键id的数据
     */
    public void updateBatch(List<String> idList, List<String> valuesList) {
        // Builds rows as replaceBatch does, except that a tbl_cgs third part of "-1" empties
        // _cids. Each row is then deleted and re-inserted, so any column not set from the value is
        // not carried over from the old row.
        List<ContentValues> list = new ArrayList<ContentValues>();
        
        for (int i = 0; i < idList.size(); i++) {
            String key = idList.get(i);
            String value = valuesList.get(i);
            ContentValues values = new ContentValues();
            values.put("_luid", key);
            
            if (tableName == "tbl_cnt") {
                String[] v = value.split("-");
                values.put("_revision", v[0]);
                if (v.length > 1)
                    values.put("_guid", v[1]);
                if (v.length > 2)
                    values.put("_starred", v[2]);
            } else if (tableName == "tbl_cgs") {
                String[] v = value.split("-");
                values.put("_guid", v[0]);
                if (v.length > 1)
                    values.put("_revision", v[1]);
                if (v.length > 2){
                	// A third part of "-1" stores an empty _cids, as in update; any other third
                	// part is stored as given.
                	if ("-1".equals(v[2])) 
                		values.put("_cids", "");
                	else 
                		values.put("_cids", v[2]);
                	
                }
            } else {
                values.put("_guid", value);
            }
            
            list.add(values);
        }
        
        if (dbHelper != null) {
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
               
                if (db != null) {
                    // One transaction for the batch, committed only if no RuntimeException occurs.
                    db.beginTransaction();
                    
                    try {
                        for (int i = 0; i < idList.size(); i++) {
                            ContentValues values = list.get(i);
                            
                            // 冲突插入之前，先删除guid和luid相同的数据记录(UNIQUE)
                            // 防止主键冲突(删除luid相同的数据记录)
                            db.delete(tableName, "_luid=?", new String[]{String.valueOf(idList.get(i))});
                            DebugLog.log("HIPPO", "Delete record with luid = " + idList.get(i));
                            
                            // 防止主键冲突(删除guid相同的数据记录)
                            String guid = values.getAsString("_guid");
                            // As in replaceBatch, other rows with the same non-blank guid are
                            // dropped before the insert.
                            if (!XmlUtils.isBlank(guid)) {
                                db.delete(tableName, "_guid=?", new String[]{guid});
                                DebugLog.log("HIPPO", "Delete record with guid = " + guid);
                            }
                            
                            if (db.insert(tableName, null, values) != -1)
                                DebugLog.log("HIPPO",
                                        "Update record: Key:" + idList.get(i) + " Value:"
                                                + valuesList.get(i));
                            else
                                DebugLog.log("HIPPO",
                                        "Error while update record: Key:" + idList.get(i)
                                                + " Value:" + valuesList.get(i));
                            
                        }
                        db.setTransactionSuccessful();  
                    } catch (RuntimeException e) {
                        // Rolls back every delete and insert of this batch, then rethrows.
                        db.endTransaction();
                        throw e;
                    }
                    db.endTransaction();
                }
            }
        }
    }
	
	/**
	 * 根据一个guid的值去查询该guid所对应的luid的值
	 * 
	 * @param guid guid的值
	 * @return luid的值(String型)
	 */
	public String getLuidByGuid(String guid) {
		
        // A null guid returns null without a query.
        if(guid == null)
            return null;
        
		String value = null;
		Cursor cursor = null;
		
		if (dbHelper != null) {
			synchronized (dbHelper) {
				// The query runs under the lock, but the cursor is read and closed after the lock
				// is released.
				cursor = dbHelper.getWritableDatabase().query(true, tableName, luidColumns, 
						"_guid=?", new String[]{guid}, null, null, null, null);
			}
		}
		
		// If several luids share the guid, the first row returned wins; no match leaves value
		// null.
		if (cursor != null && cursor.getCount() > 0) {
			int col = cursor.getColumnIndexOrThrow("_luid");
			cursor.moveToFirst();
			value = cursor.getString(col);
		}
		if(cursor != null)
		    cursor.close();
		
		return value;	
	}

	/**
	 * 根据luid值去查询该luid所对应的版本号revision
	 * 
	 * @param key 数据记录表中的主键id(luid)
	 * @return 该主键id所对应数据的版本号
	 */
	public String getVersion(String key) {
		int intkey;
		try {
			// A key that does not parse as an int returns null, the same result as a missing row.
			intkey = Integer.parseInt(key);
		} catch (NumberFormatException e) {
			DebugLog.log("HIPPO", "getVersion Invalid key " + key);
			return null;
		}
		
		
		String version = null;
		Cursor c = null;
		
		if (dbHelper != null) {
			synchronized (dbHelper) {
				// Fetches luid, guid and revision, but only _revision is read from the first row.
				c = dbHelper.getWritableDatabase().query(true, tableName, luidGuidRevisionColumns, 
						"_luid=" + intkey, null, null, null, null, null);
			}
		}
		
		if (c != null && c.getCount() > 0) {
			int col = c.getColumnIndexOrThrow("_revision");
			c.moveToFirst();
			version = c.getString(col);
		}
		// The cursor is closed here, whether or not a row was found.
		if(c != null)
		    c.close();		

		return version;
	}
	
	

	/**
	 * 用于在数据库中查询luids在数据库中的记录
	 * 
	 * @param luids luid对应的字符串
	 */
	public Cursor queryByLuids(String luids) {
		
        Cursor cursor = null;
        
		if (dbHelper != null) {
		    synchronized (dbHelper) {
                // luids is appended right after "IN ", so it must already be a parenthesized list
                // such as "(1,2,3)". All columns are returned in ascending luid order, and the
                // caller must close the cursor, which is null after close().
                cursor = dbHelper.getWritableDatabase().query(true, tableName, null,
                        "_luid IN " + luids, null, null, null, "_luid ASC",
                        null);
		    }
		}
		
		return cursor;
	}

	/**
	 * 将数据库中所有的数据全部查询出来
	 */
	public Cursor queryAll() {
		
        Cursor cursor = null;
        
		if (dbHelper != null) {
		    synchronized (dbHelper) {
                // Returns luid, guid, revision and starred in ascending luid order; _cids needs
                // queryCids or getCids.
                cursor = dbHelper.getWritableDatabase().query(true, tableName,
                        allColumns, null, null, null, null, "_luid ASC", null);
		    }
		}
		
		return cursor;
	}
	
	/**
	 * 将数据库中所有的数据全部的版本信息(luid、guid和revision)查询出来
	 */
	public Cursor queryRevisions() {
		
        Cursor cursor = null;
        
		if (dbHelper != null) {
		    synchronized (dbHelper) {
                // Returns luid, guid and revision for every row, ordered by luid; the caller
                // closes the cursor.
                cursor = dbHelper.getWritableDatabase().query(true, tableName,
                        luidGuidRevisionColumns, null, null, null, null, "_luid ASC", null);
		    }
        }
		
		return cursor;
	}
	
    /**
     * 将数据库中所有的数据全部的版本信息(luid、guid和cids)查询出来
     */
    public Cursor queryCids() {
        
        Cursor cursor = null;
        
        if (dbHelper != null) {
            synchronized (dbHelper) {
                // Returns luid, guid and cids for every row, ordered by luid; the caller closes
                // the cursor.
                cursor = dbHelper.getWritableDatabase().query(true, tableName,
                        cidsColumns, null, null, null, null, "_luid ASC", null);
            }
        }
        
        return cursor;
    }
	
	/**
	 * 将数据库中所有的每一条数据的luid和guid查询出来
	 */
	public Cursor queryLuidGuid() {
		
        Cursor cursor = null;
        
		if (dbHelper != null){
		    synchronized (dbHelper) {
		        // Returns every luid and guid pair, ordered by luid; the caller closes the cursor.
		        cursor = dbHelper.getWritableDatabase().query(true, tableName,
		                luidGuidColumns, null, null, null, null, "_luid ASC", null);
		    }
        }
		
		return cursor;
	}
	
	/**
	 * 查询指定luid所对应数据记录的cids
	 */
	public Cursor getCids(String luid) {
		
        Cursor cursor = null;
        
		if (dbHelper != null) {
		    synchronized (dbHelper) {
		        // The luid is bound as a string argument and is not parsed, unlike in getVersion;
		        // the cursor holds only _cids and the caller must close it.
		        cursor = dbHelper.getWritableDatabase().query(true, tableName,
		                new String[]{"_cids"}, "_luid =? ",
		                new String[]{luid}, null, null, "_luid ASC", null);
		    }
        }
		
		return cursor;
	}
	
	/**
	 * 方法描述:判断该key所对应的值是否存在
	 */
	public boolean contains(String key) {
		
		int intkey;
		try {
			// An unparsable key returns false, the same answer as for a missing row.
			intkey = Integer.parseInt(key);
		} catch (NumberFormatException e) {
			DebugLog.log("HIPPO", "contains Invalid key " + key);
			return false;
		}
		
		
		Cursor c = null;
		int count = 0;
		
		if (dbHelper != null) {
			synchronized (dbHelper) {
				c = dbHelper.getWritableDatabase().query(true, tableName, guidColumns, 
						"_luid=" + intkey, null, null, null, null, null);
			}
		}
		
		// Only the row count is used, and the cursor is closed before the result is returned.
		if(c != null) {
		    count = c.getCount();
		    c.close();
		}
		
		if (count > 0)
		    return true;

		return false;
	}
	
	/**
	 * 方法描述:删除掉该key所对应的数据记录
	 * 
	 * @param key 该数据记录所对应的主键id值
	 * @return 始终为null
	 */
	public String remove(String key) {
		
		String value = null;
		
		int intkey;
		try {
			// An unparsable key returns before any delete.
			intkey = Integer.parseInt(key);
		} catch (NumberFormatException e) {
			DebugLog.log("HIPPO", "remove Invalid key " + key);
			return null;
		}
		
		if (dbHelper != null) {
			synchronized (dbHelper) {
				// Deletes every row with this luid; a missing luid deletes nothing and is not
				// reported.
				dbHelper.getWritableDatabase().delete(tableName, "_luid=" + intkey, null);
			}
		}

		// value is never assigned, so this always returns null, whether or not a row was deleted.
		return value;
	}
	
	/**
	 * 向该数据记录存储中直接删除一批数据记录
	 * 
	 * @param idList 数据记录表中的主键id值
	 */
	public String removeBatch(List<String> idList) {
	    if (dbHelper != null) {
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
               
                if (db != null) {
                    db.beginTransaction();
                    
                    try {
                        for (int i = 0; i < idList.size(); i++) {
                                
                            // Each luid is bound as a string argument; an unknown luid deletes
                            // zero rows and is still logged as deleted.
                            if (db.delete(tableName, "_luid=?", new String[]{String.valueOf(idList.get(i))}) != -1)
                                DebugLog.log("HIPPO", "Delete record: Key:" + idList.get(i));
                            else
                                DebugLog.log("HIPPO", "Error while delete record: Key:" + idList.get(i));
                            
                        }
                        db.setTransactionSuccessful();
                    } catch (RuntimeException e) {
                        db.endTransaction();
                        throw e;
                    }
                    db.endTransaction();
                }
            }
        }
        
	    // The return value carries no information; it is null on every path.
	    return null;
	}

	/**
	 * 方法描述:清空数据表中的所有存储数据
	 */
	public void reset() throws IOException {
        DebugLog.log("HIPPO", "store reset() start");

		if (dbHelper != null) {
			synchronized (dbHelper) {
				// A null where clause deletes every row of this table; the table itself remains.
				dbHelper.getWritableDatabase().delete(tableName, null, null);
			}
		}
	}

	/**
	 * 断开与store相联系的数据库data操作
	 */
	public void close() {
		if (dbHelper != null) {
			synchronized (dbHelper) {
				// The field is checked again inside the lock before the helper is closed.
				if (dbHelper != null)
					dbHelper.close();
				
				// Once cleared, the field is set again only by the constructor, so this store
				// stays unusable after close.
				dbHelper = null;
			}
		}
	}
	
	/**
     * 向数据记录持久存储器批量插入数据
     */
    public void insertValuesBatch(List<String> idList, List<ContentValues> valuesList) {
        
        if (dbHelper != null) {
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
               
                if (db != null) {
                    db.beginTransaction();
                    
                    try {
                        for (int i = 0; i < idList.size(); i++) {
                            ContentValues values = valuesList.get(i);
                            // Writes _luid into the caller's ContentValues, so those objects are
                            // changed by this call. Unlike replaceBatch, no existing row is
                            // deleted first, so a conflicting insert only logs an error and the
                            // batch goes on.
                            values.put("_luid", idList.get(i));

                            if (db.insert(tableName, null, values) != -1)
                                DebugLog.log("HIPPO",
                                        "Insert new record: Key:" + idList.get(i) + " Value:"
                                                + values);
                            else
                                DebugLog.log("HIPPO",
                                        "Error while insert new record: Key:" + idList.get(i)
                                                + " Value:" + values);
                            
                        }
                        db.setTransactionSuccessful();
                    } catch (RuntimeException e) {
                        db.endTransaction();
                        throw e;
                    }
                    db.endTransaction();
                }
                
            }
        }
    }
	
	/**
	 * 更新数据记录持久存储器中的数据内容
	 */
	public void updateValuesBatch(List<String> idList, List<ContentValues> valuesList) {
        
        if (dbHelper != null) {
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
               
                if (db != null) {
                    db.beginTransaction();
                    
                    try {
                        
                        for (int i = 0; i < idList.size(); i++) {
                            ContentValues values = valuesList.get(i);
                            
                            // Changes only rows that already have this luid; a missing luid
                            // changes zero rows and adds none, and _luid is not written into
                            // values here.
                            if (-1 != db.update(tableName, values, "_luid=?", new String[]{String.valueOf(idList.get(i))}))
                                DebugLog.log("HIPPO", "Update record. Key: " + idList.get(i) + " value: "
                                                + values);
                            else
                                DebugLog.log("HIPPO", "Error while update record. Key: " + idList.get(i)
                                        + " value: " + values);

                        }
                        db.setTransactionSuccessful();
                    } catch (RuntimeException e) {
                        // Rolls back all updates of this batch before rethrowing.
                        db.endTransaction();
                        throw e;
                    }
                    db.endTransaction();
                }
                
            }
        }
    }
	
    
    /**
	 * 在事务中删除一批存储记录
	 * 
	 * @param keys 要删除的存储记录的键集合
	 */
	public void deleteBatch(List<String> keys) {
	    
	    if (dbHelper != null) {
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
               
                if (db != null) {
                    db.beginTransaction();
                    
                    try {
                        for (int i = 0; i < keys.size(); i++) {
                        	String key =  keys.get(i);
                        	// Blank keys are skipped, and, unlike removeBatch, no per-key log is
                        	// written.
                        	if (!XmlUtils.isBlank(key))
                        		db.delete(tableName, "_luid=?", new String[]{key});
                        }
                        
                        db.setTransactionSuccessful();
                    } catch (RuntimeException e) {
                        // Rolls back every delete of this batch before the exception propagates.
                        db.endTransaction();
                        throw e;
                    }
                    db.endTransaction();
                }
                
            }
        }
	    
	}
   
}
