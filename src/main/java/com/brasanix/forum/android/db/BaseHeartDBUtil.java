/*
 * Base for database helpers on the single SQLite file mcForum2_heart.db, reached through a
 * HeartDBOpenHelper built in the constructor. Subclasses call openWriteableDB or openReadableDB to
 * fill the shared writableDatabase or readableDatabase field, each guarded by its own counter, and
 * pair each open with the matching close call. The existence checks use a database handed in by
 * the caller, while removeAllEntries opens and closes the writable handle itself.
 */
package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseHeartDBUtil {

    private AtomicInteger readInteger = new AtomicInteger();
	
	private AtomicInteger writeInteger = new AtomicInteger();
	
    protected static final String DATABASE_NAME = "mcForum2_heart.db";
	
	/**
	 * As an instance field, its initializer runs before the constructor body, so the helper is
	 * always built with version 1.
	 */
	protected int DEFAULT_VERSION = 1;

	protected HeartDBOpenHelper heartDBOpenHelper;

	protected SQLiteDatabase writableDatabase;

	protected SQLiteDatabase readableDatabase;

	protected Context context;

	public BaseHeartDBUtil(Context context) {
		// Keeping the application context lets the helper outlive whatever Activity or Service was
		// passed in.
		this.context = context.getApplicationContext();
		heartDBOpenHelper = new HeartDBOpenHelper(this.context,
				DATABASE_NAME, this.DEFAULT_VERSION);

	}

	/**
	 * 从table表中根据column查询是否存在 id的条目
	 * 
	 * @param db
	 * @param table
	 * @param column
	 * @param id
	 * @return 在表中存在返回true 否则返回false（不存在，异常）
	 */

	public boolean isRowExisted(SQLiteDatabase db, String table, String column,
								long id) {

		boolean isExist = false;
		Cursor cursor = null;

		try {
			// The long is written straight into the SQL, e.g. column "id" and id 42 give "id=42";
			// any exception, such as a missing table, is reported as false.
			String selection = column + "=" + id;
			cursor = db.query(table, null, selection, null, null, null, null);
			if (cursor.getCount() > 0) {
				isExist = true;
			}
			return isExist;

		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
	
	public boolean isRowExisted(SQLiteDatabase db, String table, String column,
			String id) {

		boolean isExist = false;
		Cursor cursor = null;

		try {
			// Unlike the long overload, the id is bound as a ? argument and there is no catch, so
			// query errors reach the caller; the finally block still closes the cursor.
			String selection = column + "=?" ;
			cursor = db.query(table, null, selection, new String[] { String.valueOf(id) }, null, null, null);
			if (cursor.getCount() > 0) {
				isExist = true;
			}
			return isExist;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean removeAllEntries(String table) {
		try{
			openWriteableDB();
			writableDatabase.delete(table, null, null);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			closeWriteableDB();
		}
	}
	
	public boolean tabbleIsExist(SQLiteDatabase db, String tabName){
		boolean result = false;
		if(tabName == null){
			return false;
		}
		Cursor cursor = null;
		try {
			
				// Counts sqlite_master rows naming a table with the trimmed name, so " board "
				// checks board; errors are swallowed and leave the result false.
				String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
				cursor = db.rawQuery(sql, new String[] { tabName.trim() });
				if(cursor.moveToNext()){
					int count = cursor.getInt(0);
					if(count>0){
						result = true;
					}
				}
				
				
		} catch (Exception e) {
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}

	
	
	public synchronized void openWriteableDB() {
		// Only the call that takes the counter from 0 to 1 fetches a handle, and only if none is
		// open; synchronized keeps two threads from both doing so.
		if(writeInteger.incrementAndGet() == 1){
			if(writableDatabase == null || !writableDatabase.isOpen()){
				writableDatabase = heartDBOpenHelper.getWritableDatabase();
            }
		}
	}
	
	public synchronized void openReadableDB() {
		if(readInteger.incrementAndGet() == 1){
			if(readableDatabase == null || !readableDatabase.isOpen()){
				readableDatabase = heartDBOpenHelper.getReadableDatabase();
			}
		}
	}
	
	public void closeWriteableDB() {
		if(writeInteger.incrementAndGet() == 0){
			if(writableDatabase != null && writableDatabase.isOpen()){
				try{
					writableDatabase.close();
					writableDatabase = null;
				}catch (Exception e) {
				}
			}
		}
	}
	
	public void closeReadableDB() {
		if(readInteger.incrementAndGet() == 0){
			if(readableDatabase != null && readableDatabase.isOpen()){
				try{
					readableDatabase.close();
					readableDatabase = null;
				}catch (Exception e) {
				}
			}
		}
	}

}
