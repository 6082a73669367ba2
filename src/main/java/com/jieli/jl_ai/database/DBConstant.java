/*
 * Names the alarm table and its columns, and holds the SQL that creates or drops it.
 */
package com.jieli.jl_ai.database;

public class DBConstant {

    public final static String A_ID = "id";
    public final static String A_DATE = "date";
    public final static String A_EVENT = "event";

    public final static String TAB_ALARM_NAME = "tab_alarm";

    /**
     * This is only a prefix; the table name must be appended.
     */
    public final static String DROP_TABLE = "DROP TABLE IF EXISTS ";
    /**
     * id is an autoincrementing key, date is a required integer that AlarmDBManager reads as a
     * long, and event text may be null.
     */
    public final static String CREATE_ALARM_TABLE =  "CREATE TABLE IF NOT EXISTS "
            + TAB_ALARM_NAME + "(" + A_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + A_DATE + " INTEGER NOT NULL, " + A_EVENT + " TEXT)";
}
