/*
 * Gathers the table name, column names and SQL strings for a message table kept in SQLite; the
 * create statement defines only the combined sender column, time and msgCount.
 */
package com.brasanix.forum.android.db.constant;

public interface HeartDBConstant {
	String TABLE_HEART_MSG = "table_heart_msg";

	String COLUMN_MSG_ID = "msgId";
	String COLUMN_FROM_USER_ID = "fromUid";
	String COLUMN_USER_ID = "userId";
	/**
	 * Joined with an underscore, this resolves to the column name fromUid_userId.
	 */
	String COLUMN_FROM_USER = COLUMN_FROM_USER_ID + "_" + COLUMN_USER_ID;
	String COLUMN_TIME = "time";
	
	String COLUMN_STATUS = "status";
	String COLUMN_CONTENT = "content";
	String COLUMN_LIST_ID = "listId";
	String COLUMN_COUNT = "msgCount";
	String COLUMN_TYPE = "type";
	String COLUMN_TEMP_SIGN = "tempSign";
	String COLUMN_SENDER = "sender";
	String COLUMN_SENDER_TYPE = "senderType";

	String CREATE_TABLE_MSG = "CREATE TABLE IF NOT EXISTS " + TABLE_HEART_MSG + "("
			+ COLUMN_FROM_USER + " TEXT," 
			+ COLUMN_TIME + " long,"
			+ COLUMN_COUNT + " integer);";

	String MSG_TABLE = "MSG_TABLE";
	String TABLE = "TABLE";
	int SELECT_BEFORE = 1;
	int SELECT_AFTER = 2;
	String SQL_SELECT_TOTAL_COUNT = "SELECT * FROM " + TABLE_HEART_MSG;
	/**
	 * The single ? is bound to a value of that combined column, so the query returns every row for
	 * one fromUid_userId value.
	 */
	String SQL_SELECT_FROM_MSG = "SELECT * FROM " + TABLE_HEART_MSG + " where " + COLUMN_FROM_USER + "=?";

	String DROP_TABLE_MSG = "DROP TABLE " + TABLE_HEART_MSG;
}
