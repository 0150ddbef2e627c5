package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasanix.forum.android.db.constant.HeartDBConstant;

/**
 * Opens the heart database; it starts with the conversation table, and HeartDBUtil adds one
 * message table per conversation.
 */
public class HeartDBOpenHelper extends SQLiteOpenHelper implements HeartDBConstant {

    public HeartDBOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL(CREATE_TABLE_MSG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops this table and its rows, then recreates it; no other table is dropped.
        db.execSQL(DROP_TABLE_MSG);
        onCreate(db);
    }
}
