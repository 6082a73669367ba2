/*
 * Stores alarm events in one SQLite table and reads them back by time window. One shared instance
 * opens a writable database when it is built. Insert, update and delete are synchronized on the
 * manager; the queries are not. queryAlarmTab builds the cursor for a window, and queryAlarmList
 * turns that cursor into AlarmEvent objects and closes it. closeDB releases the database and the
 * helper and clears the shared instance, so the next getInstance call builds a fresh manager.
 */
package com.jieli.jl_ai.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.jieli.jl_ai.bean.AlarmEvent;

import java.util.ArrayList;
import java.util.List;

public class AlarmDBManager {

    private DataBaseHelper mDBHelper;
    private SQLiteDatabase mDataBase;

    private static AlarmDBManager instance;

    /**
     * Creates the manager on the first call. Later calls return that same object whatever context
     * they pass, until closeDB clears it.
     */
    public static AlarmDBManager getInstance(Context context) {
        if (instance == null)
            synchronized (AlarmDBManager.class) {
                if (instance == null) instance = new AlarmDBManager(context);
            }
        return instance;
    }

    public AlarmDBManager(@NonNull Context context){
        mDBHelper = new DataBaseHelper(context);
        // The database is opened once here and kept for all later calls; insert, update and delete
        // do nothing if it is null.
        mDataBase = mDBHelper.getWritableDatabase();
    }

    /**
     * Only date and event are written, and the row id comes from the table's autoincrement key, so
     * any id set on the event is not stored.
     */
    public synchronized void insertAlarm(AlarmEvent event) throws SQLException {
        if(null != event){
            ContentValues contentValues = new ContentValues();
            contentValues.put(DBConstant.A_DATE, event.getDate());
            contentValues.put(DBConstant.A_EVENT, event.getEvent());
            if(null != mDataBase){
                mDataBase.insert(DBConstant.TAB_ALARM_NAME, null, contentValues);
            }
        }
    }

    public synchronized void deleteAlarm(int id) throws SQLException {
        if(null != mDataBase) {
            mDataBase.delete(DBConstant.TAB_ALARM_NAME, DBConstant.A_ID + " = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * The row is matched by the event's id; an id with no row updates nothing and raises no error.
     */
    public synchronized void updateAlarm(AlarmEvent event) throws SQLException {
        if(null != event) {
            int id = event.getId();
            ContentValues values = new ContentValues();
            values.put(DBConstant.A_DATE, event.getDate());
            values.put(DBConstant.A_EVENT, event.getEvent());
            if(null != mDataBase) {
                mDataBase.update(DBConstant.TAB_ALARM_NAME, values, DBConstant.A_ID + " = ?", new String[]{String.valueOf(id)});
            }
        }
    }

    /**
     * Returns rows dated at or after begin, in ascending date order, and the caller must close the
     * cursor. When end is above begin, rows at end or later are excluded; an end of 0 or equal to
     * begin sets no upper bound, e.g. (1000, 0) returns every date from 1000 on. A nonzero end
     * below begin runs no query and returns null.
     */
    public Cursor queryAlarmTab(long begin, long end) throws SQLException{
        Cursor cursor = null;
        if(null == mDataBase){
            mDataBase = mDBHelper.getReadableDatabase();
        }
        if(null != mDataBase) {
            if(end == 0 || end == begin){
                cursor = mDataBase.query(DBConstant.TAB_ALARM_NAME, null, DBConstant.A_DATE + " >= ?", new String[]{String.valueOf(begin)}, null, null, DBConstant.A_DATE + " asc");
            }else if( end > begin){
                cursor = mDataBase.query(DBConstant.TAB_ALARM_NAME, null, DBConstant.A_DATE + " >= ? and " + DBConstant.A_DATE + " < ?",
                        new String[]{String.valueOf(begin), String.valueOf(end)},
                        null, null, DBConstant.A_DATE + " asc");
            }
        }
        return cursor;
    }

    public List<AlarmEvent> queryAlarmList(long begin, long end) throws SQLException{
        Cursor cursor = queryAlarmTab(begin, end);
        if(null != cursor){
            List<AlarmEvent> list = new ArrayList<>();
            while (cursor.moveToNext()){

                AlarmEvent event = new AlarmEvent();
                event.setId(cursor.getInt(cursor.getColumnIndexOrThrow(DBConstant.A_ID))).setDate(cursor.getLong(cursor.getColumnIndexOrThrow(DBConstant.A_DATE)))
                        .setEvent(cursor.getString(cursor.getColumnIndexOrThrow(DBConstant.A_EVENT)));
                list.add(event);
            }
            cursor.moveToFirst();
            cursor.close();
            // An empty result is returned as null, not as an empty list, and callers treat null as
            // nothing found.
            if(list.size() > 0) return list;
        }
        return null;
    }

    public void closeDB(){
        if(null != mDataBase){
            mDataBase.close();
            mDataBase = null;
        }
        if(null != mDBHelper){
            mDBHelper.close();
            mDBHelper = null;
        }
        instance = null;
    }
}
