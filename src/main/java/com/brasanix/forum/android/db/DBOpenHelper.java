/*
 * Creates and upgrades the app's local SQLite schema of 19 tables, most pairing a key with a
 * jsonStr text column and often an update_time. SQLiteOpenHelper calls onCreate when the file has
 * no schema version yet and onUpgrade when the stored version is lower than the one passed to the
 * constructor. onUpgrade empties every table and then reruns onCreate.
 */
package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context, String DATABASE, int version) {

		// The null argument selects SQLite's default cursor factory.
		super(context, DATABASE, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		
		String tabName = "board";

		// LONG is not a SQLite type name, so such columns get NUMERIC affinity, and "id LONG
		// PRIMARY KEY" is a plain unique key rather than an alias for the rowid as "integer
		// primary key" would be.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(id LONG PRIMARY KEY,jsonStr TEXT);");

		tabName = "feeds_table";
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(id LONG PRIMARY KEY,jsonStr TEXT , update_time LONG );");


		tabName = "t_heart_beat";

		// integer primary key autoincrement makes heatBeatId the rowid, assigned on insert when
		// left out, and stops ids of deleted rows from being handed out again.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(heatBeatId integer primary key autoincrement," +
				"userId LONG," +
				"jsonStr TEXT);");

		tabName = "t_message";
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(msgId integer primary key autoincrement," +
				"userId LONG," +
				"jsonStr TEXT," +
				"time LONG);");
		
		tabName = "hot_topic" ; 
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(id LONG PRIMARY KEY,jsonStr TEXT , update_time LONG );");
		
		tabName = "location" ; 
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(id LONG PRIMARY KEY,latitude DOUBLE , longitude DOUBLE , addrStr TEXT , cityCode TEXT , cityName TEXT , str TEXT );");
		
		tabName = "mentionfriend" ; 
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(userid LONG PRIMARY KEY,openplatformid LONG,jsonstr TEXT,updatetime LONG);");
		
		tabName = "news_topic" ; 
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(id LONG PRIMARY KEY,jsonStr TEXT , update_time LONG );");
		
		tabName = "pollPosts" ; 
		// The composite key allows one row per userId and topicId pair; a second insert for the
		// same pair conflicts.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(userId LONG,topicId LONG,pollTime LONG,deadtime LONG,PRIMARY KEY(userId,topicId));");
		
		tabName = "t_notice" ; 
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ " ( noticeId LONG PRIMARY KEY,noticeState INTEGER,jsonStr TEXT );");
		
		tabName = "recom_user_table" ; 
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(id LONG PRIMARY KEY,jsonStr TEXT , update_time LONG );");
		
		tabName = "surround_topic_table" ; 
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(id LONG PRIMARY KEY,jsonStr TEXT , update_time LONG );");
		
		tabName = "surround_user_table" ; 
		db.execSQL(" CREATE TABLE IF NOT EXISTS " + tabName + " ("
                + " id LONG PRIMARY KEY, jsonStr TEXT , update_time LONG ,page LONG  ); ");
		
		tabName = "topic_draft" ; 
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(id LONG PRIMARY KEY, boardId LONG , boardName TEXT , typeName TEXT , title TEXT , content TEXT , aid TEXT , vote TEXT , checkishidden INTEGER , checkisanonymous INTEGER , checkisonlyauthor INTEGER , checkallowPostAttachment INTEGER );");
		
		tabName = "user_friends_table" ; 
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(id LONG PRIMARY KEY,jsonStr TEXT , update_time LONG );");
		
		tabName = "t_json_user" ; 
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(userId LONG PRIMARY KEY,currUser INTEGER,userInfo TEXT);");

		tabName = "pic_topic" ;
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(id LONG PRIMARY KEY,jsonStr TEXT , update_time LONG );");

		tabName = "portal_topic" ;
		// Here the key is the last column, board_id, so this table holds at most one row per
		// board_id.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(jsonStr TEXT , update_time LONG ,board_id LONG PRIMARY KEY );");

		tabName = "essence_topic" ;
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tabName
				+ "(id LONG PRIMARY KEY,jsonStr TEXT , update_time LONG );");
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Rows are deleted, not tables dropped. Since onCreate uses IF NOT EXISTS, existing tables
		// keep their old columns and only absent ones get created. db.delete throws on a table
		// that does not exist, so each of these 19 must already be present.
		db.delete("board", null, null);
		db.delete("feeds_table", null, null);
		db.delete("t_heart_beat", null, null);
		db.delete("t_message", null, null);
		db.delete("hot_topic", null, null);
		db.delete("location", null, null);
		db.delete("mentionfriend", null, null);
		db.delete("news_topic", null, null);
		db.delete("pollPosts", null, null);
		db.delete("t_notice", null, null);
		db.delete("recom_user_table", null, null);
		db.delete("surround_topic_table", null, null);
		db.delete("surround_user_table", null, null);
		db.delete("topic_draft", null, null);
		db.delete("user_friends_table", null, null);
		db.delete("t_json_user", null, null);
		db.delete("pic_topic", null, null);
		db.delete("portal_topic", null, null);
		db.delete("essence_topic", null, null);
		onCreate(db);
		
	}

}
