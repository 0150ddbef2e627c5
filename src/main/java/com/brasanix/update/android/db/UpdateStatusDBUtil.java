/*
 * Keeps one row per offered app version in its own SQLite database, with the version name and a
 * status number. Saving the same version code again replaces the earlier row.
 */
package com.brasanix.update.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasanix.update.android.model.UpdateModel;

/**
 * Remembers how far each offered version got (3: downloaded and handed to the installer).
 */
public class UpdateStatusDBUtil extends SQLiteOpenHelper {

    private static final String DB_NAME = "mc_update.db";

    private static final String TABLE = "update_status";

    public UpdateStatusDBUtil(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // version_code is the primary key, which lets saveOrUpdate replace a row instead of adding
        // a second one.
        db.execSQL("CREATE TABLE " + TABLE
                + " (version_code INTEGER PRIMARY KEY, version_name TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveOrUpdate(UpdateModel model, int status) {
        ContentValues values = new ContentValues();
        values.put("version_code", model.getVersionCode());
        values.put("version_name", model.getVersionName());
        values.put("status", status);
        SQLiteDatabase db = getWritableDatabase();
        try {
            // CONFLICT_REPLACE deletes any row with this version_code and inserts the new one, so
            // a status of 3 overwrites an earlier status.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            // The database is closed after every save, so each call opens it again.
            db.close();
        }
    }
}
