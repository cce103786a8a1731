/*
 * Opens the SQLite file MotoOrder.db at schema version 1. On first creation it builds the order
 * table from OrderInfo's statement and a key/value user_config table. Upgrades run no migration,
 * so a version bump leaves existing tables unchanged.
 */
package com.dratavex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDBOpenHelper extends SQLiteOpenHelper {
    public UserDBOpenHelper(Context context) {
        this(context, "MotoOrder.db", null, 1);
    }

    public UserDBOpenHelper(Context context, String database, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, database, factory, version);

    }

    private void createUserConfigTable(SQLiteDatabase database) {
        // key is the primary key, so each key holds at most one value.
        database.execSQL("CREATE TABLE IF NOT EXISTS user_config ("
                + "key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(OrderInfo.CREATE_TABLE_STR);
        createUserConfigTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
