/*
 * Opens the app's SQLite file and creates the alarm table on first use. Any version upgrade drops
 * that table and recreates it, so stored events are lost.
 */
package com.jieli.jl_ai.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 日程数据库
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "jl_ai.db";
    private static final int DB_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBConstant.CREATE_ALARM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop runs before onCreate so the table is rebuilt from the current CREATE statement.
        db.execSQL(DBConstant.DROP_TABLE + DBConstant.TAB_ALARM_NAME);
        onCreate(db);
    }
}
