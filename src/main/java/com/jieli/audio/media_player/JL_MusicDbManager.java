/*
 * Keeps two lists of Music in a local SQLite database: recently played tracks and collected
 * tracks. Both tables share one column layout keyed by the pair of id and title, and every write
 * stores a null title as an empty string so that lookups bind the same value. Inserts replace any
 * row with the same key and stamp it with the current epoch milliseconds, which the find methods
 * sort on, newest first. Collecting or uncollecting a track also rewrites the collect flag of the
 * matching history row so that the two tables agree.
 */
package com.jieli.audio.media_player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class JL_MusicDbManager extends SQLiteOpenHelper {
    private static final String JL_MUSIC_DB_NAME = "jl_music_db.db";
    private static final int JL_MUSIC_DB_VERSION = 1;

    private static JL_MusicDbManager mInstance;

    private static final String JL_HISTORY_MUSIC_TABLE_NAME = "jl_history_music_table";
    private static final String JL_COLLECT_MUSIC_TABLE_NAME = "jl_collect_music_table";

    /**
     * Column names shared by both tables and by cursorToMusic, which reads each of them back by
     * name.
     */
    private static final String COLUME_ID = "id";
    private static final String COLUME_TITLE = "title";
    private static final String COLUME_ALBUM = "album";
    private static final String COLUME_DURATION = "duration";
    private static final String COLUME_SIZE = "size";
    private static final String COLUME_ARTIST = "artist";
    private static final String COLUME_URL = "url";
    private static final String COLUME_COVERURL = "coverUrl";
    private static final String COLUME_COLLECT = "collect";
    private static final String COLUME_LOCAL = "local";
    private static final String COLUME_DOWNLOAD = "download";
    private static final String COLUME_TIME = "time";


    private String tag = getClass().getSimpleName();


    JL_MusicDbManager(Context context) {
        super(context, JL_MUSIC_DB_NAME, null, JL_MUSIC_DB_VERSION);
    }

    /**
     * The two tables differ only in the collect default, 0 for history and 1 for collected, and in
     * the time column's declared default. The composite primary key (id, title) is what lets
     * CONFLICT_REPLACE in the insert methods overwrite an existing entry instead of adding a
     * duplicate.
     */
    private void createTable(SQLiteDatabase db) {

        String createHistoryTableSql = "CREATE TABLE if not EXISTS "+JL_HISTORY_MUSIC_TABLE_NAME +"("+
                   COLUME_ID + " INT   NOT NULL  , " +
                   COLUME_TITLE +" VARCHAR(255) , " +
                   COLUME_ALBUM + " VARCHAR(255) , " +
                   COLUME_DURATION + " INT  DEFAULT 0 , " +
                COLUME_SIZE + " INT  DEFAULT 0 , " +
                  COLUME_ARTIST + " VARCHAR(255) , " +
                COLUME_URL + " VARCHAR(255) , " +
                   COLUME_COVERURL + " VARCHAR(255) , " +
                COLUME_COLLECT  + " BOOLEAN DEFAULT 0 , "+
                   COLUME_LOCAL + " INT DEFAULT 0 , " +
                COLUME_DOWNLOAD + " INT  DEFAULT 1 , "+
                   COLUME_TIME +" timestamp not null default (datetime('now','localtime')) , " +
                "PRIMARY KEY("+COLUME_ID+", "+COLUME_TITLE+"))";

        String createCollectTableSql = "CREATE TABLE if not EXISTS " + JL_COLLECT_MUSIC_TABLE_NAME +"(" +
                COLUME_ID + " INT   NOT NULL  , " +
                COLUME_TITLE +" VARCHAR(255) , " +
                COLUME_ALBUM + " VARCHAR(255) , " +
                COLUME_DURATION + " INT  DEFAULT 0 , " +
                COLUME_SIZE + " INT  DEFAULT 0 , " +
                COLUME_ARTIST + " VARCHAR(255) , " +
                COLUME_URL + " VARCHAR(255) , " +
                COLUME_COVERURL + " VARCHAR(255) , " +
                COLUME_COLLECT  + " BOOLEAN DEFAULT 1 , "+
                COLUME_LOCAL + " INT DEFAULT 0 , " +
                COLUME_DOWNLOAD + " INT  DEFAULT 1 , "+
                COLUME_TIME +" int not null ," +
                "PRIMARY KEY("+COLUME_ID+", "+COLUME_TITLE+"))";

        db.execSQL(createHistoryTableSql);

        db.execSQL(createCollectTableSql);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Only the create-if-not-exists statements run here, so existing tables keep their schema and
     * their rows when the version number rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTable(db);
    }



    /**
     * The LIMIT clause is added only when limit is greater than 1. For example, 20 gives LIMIT 20,
     * while 1, 0 or a negative value returns every row. Returns null rather than an empty list
     * when the table has no rows, because cursorToMusic does so.
     */
    public List<Music> findHistoryMusic(int limit) {
        String historyMusicSql = "SELECT * FROM "+ JL_HISTORY_MUSIC_TABLE_NAME + "  ORDER by " + COLUME_TIME + " DESC " +
                ( limit > 1 ? " LIMIT "+limit : "");
        Cursor cursor = getReadableDatabase().rawQuery(historyMusicSql, null);
        List<Music> mDataList = cursorToMusic(cursor);
        closeCursor(cursor);
        return mDataList;
    }


    /**
     * The id is bound as text and a null title as "", matching how the insert methods store the
     * key. The result is true only when exactly one row matches, which the primary key allows at
     * most once.
     */
    public boolean isCollected(Music music) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT "+COLUME_COLLECT +" FROM "+JL_COLLECT_MUSIC_TABLE_NAME+" WHERE " +
                COLUME_ID + " = ? and " + COLUME_TITLE + " =? ";
        Cursor cursor = db.rawQuery(sql, new String[]{music.getId()+"", music.getTitle() == null ? "":music.getTitle()});
        boolean bl = cursor == null ? false: (cursor.moveToFirst() && cursor.getCount() == 1);
        closeCursor(cursor);
        return bl;
    }

    /**
     * Same key lookup as isCollected, run against the history table.
     */
    public boolean isHistory(Music music) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM "+JL_HISTORY_MUSIC_TABLE_NAME+" WHERE " + COLUME_ID + " = ? and "+COLUME_TITLE +" =? " +
                "  ";
        Cursor cursor = db.rawQuery(sql, new String[]{music.getId()+"", music.getTitle() == null ? "":music.getTitle()});
        boolean bl = cursor == null ? false: (cursor.moveToFirst() && cursor.getCount() == 1);
        closeCursor(cursor);
        return bl;
    }


    /**
     * Same limit rule and null-on-empty result as findHistoryMusic, applied to the collected
     * table.
     */
    public List<Music> findCollectedMusic(int limit) {
        String collectedMusicSql = "SELECT * FROM "+JL_COLLECT_MUSIC_TABLE_NAME+"   ORDER BY "+COLUME_TIME+" DESC " +
                ( limit > 1 ? "  LIMIT "+limit : "");
        Cursor cursor = getReadableDatabase().rawQuery(collectedMusicSql, null);
        List<Music> mDataList = cursorToMusic(cursor);
        closeCursor(cursor);
        return mDataList;
    }

    /**
     * The numeric id is concatenated into the SQL, and only the title is bound, with null mapped
     * to "" so that it matches the stored key.
     */
    public void deleteHistoryMusic(Music music) {
        String  sqlStr = " DELETE FROM "+JL_HISTORY_MUSIC_TABLE_NAME+" WHERE "+COLUME_ID +" = "+music.getId()+" AND "+
                COLUME_TITLE +" = ?";
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(sqlStr, new Object[]{music.getTitle() == null ? "":music.getTitle()});
    }

    /**
     * Stored times are the epoch milliseconds written by insertHistoryMusic, so this removes every
     * entry played before startTime. For example, a startTime 7 days back keeps only the last
     * week's plays.
     */
    public void deleteHistoryMusicByTime(Date startTime) {
        String  sqlStr = " DELETE FROM "+JL_HISTORY_MUSIC_TABLE_NAME+" WHERE "+COLUME_TIME +" < "+startTime.getTime();
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(sqlStr);
    }

    /**
     * Returns 0 when the query yields no cursor. Otherwise COUNT(*) is read as a long and narrowed
     * to int, and anything not positive becomes 0.
     */
    public int getHistoryCount() {
        String sqlCount = " SELECT COUNT(*) FROM "+ JL_HISTORY_MUSIC_TABLE_NAME;
        Cursor cursor = getReadableDatabase().rawQuery(sqlCount, null);
        int count = 0;
        if(cursor!= null){
            cursor.moveToFirst();
            count = (int) cursor.getLong(0);
            closeCursor(cursor);
            if(count <= 0) count = 0;
        }
        return count;
    }

    /**
     * Same counting and clamping as getHistoryCount, applied to the collected table.
     */
    public int getCollectCount() {
        String sqlCount = " SELECT COUNT(*) FROM "+JL_COLLECT_MUSIC_TABLE_NAME;
        Cursor cursor = getReadableDatabase().rawQuery(sqlCount, null);
        int count = 0;
        if(cursor!= null){
            cursor.moveToFirst();
            count = (int) cursor.getLong(0);
            closeCursor(cursor);
            if(count <= 0) count = 0;
        }
        return count;
    }

    /**
     * After the row is removed from the collected table, the history row with the same key has its
     * collect flag cleared, so a track later listed from history no longer shows as collected.
     */
    public void deleteCollectedMusic(Music music) {
        String  sqlStr = " DELETE FROM "+JL_COLLECT_MUSIC_TABLE_NAME+" WHERE "+COLUME_ID +" = "+music.getId()+" AND "+
                COLUME_TITLE +" = ?";
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(sqlStr, new Object[]{music.getTitle() == null ? "":music.getTitle()});
        sqlStr = " update "+JL_HISTORY_MUSIC_TABLE_NAME+" set "+COLUME_COLLECT+ " = 0 "+" WHERE "+COLUME_ID +" = "+music.getId()+" and "+
                COLUME_TITLE +" = ?";
        db.execSQL(sqlStr, new Object[]{music.getTitle() == null ? "":music.getTitle()});
    }

    /**
     * A null music is ignored. The collect flag is taken from the collected table through
     * isCollected rather than from the Music object. Because the key is (id, title) and conflicts
     * replace the row, replaying a track overwrites its old entry with a fresh time, which moves
     * it to the top of findHistoryMusic instead of adding a duplicate.
     */
    public void insertHistoryMusic(Music music) {
        if(music != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues c = new ContentValues();
            c.put(COLUME_ID, music.getId());
            c.put(COLUME_TITLE, music.getTitle() == null ? "" : music.getTitle());
            c.put(COLUME_ALBUM, music.getAlbum());
            c.put(COLUME_DURATION, music.getDuration());
            c.put(COLUME_SIZE, music.getSize());
            c.put(COLUME_ARTIST, music.getArtist());
            c.put(COLUME_URL, music.getUrl());
            c.put(COLUME_COVERURL, music.getCoverUrl());
            c.put(COLUME_COLLECT, isCollected(music));
            c.put(COLUME_LOCAL, music.getLocal());
            c.put(COLUME_DOWNLOAD, music.getDownload());
            c.put(COLUME_TIME, new Date().getTime());
            db.insertWithOnConflict(JL_HISTORY_MUSIC_TABLE_NAME,
                    null,
                    c,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }


    /**
     * The collected row always stores collect as true and the current time, replacing any earlier
     * row with the same key.
     */
    public void insertCollectMusic(Music music) {
        if(music != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues c = new ContentValues();
            c.put(COLUME_ID, music.getId());
            c.put(COLUME_TITLE, music.getTitle() == null ? "" : music.getTitle());
            c.put(COLUME_ALBUM, music.getAlbum());
            c.put(COLUME_DURATION, music.getDuration());
            c.put(COLUME_SIZE, music.getSize());
            c.put(COLUME_ARTIST, music.getArtist());
            c.put(COLUME_URL, music.getUrl());
            c.put(COLUME_COVERURL, music.getCoverUrl());
            c.put(COLUME_COLLECT, true);
            c.put(COLUME_LOCAL, music.getLocal());
            c.put(COLUME_DOWNLOAD, music.getDownload());
            c.put(COLUME_TIME, new Date().getTime());
            db.insertWithOnConflict(JL_COLLECT_MUSIC_TABLE_NAME,
                    null,
                    c,
                    SQLiteDatabase.CONFLICT_REPLACE);

            // 修改下history 表
            String sqlStr = " update "+JL_HISTORY_MUSIC_TABLE_NAME+
                    " set "+COLUME_COLLECT+ " = "+(music.isCollect() ? " 1 " : " 0 " )+
                    " WHERE "+COLUME_ID +" = "+music.getId() +
                    " and "+ COLUME_TITLE +" = ?";
            db.execSQL(sqlStr, new Object[]{music.getTitle() == null ? "":music.getTitle()});
        }
    }


    /**
     * Logs every collected and history row at error level, newest first. A table with no rows is
     * skipped silently, because cursorToMusic returns null for it.
     */
    public void printAll(){
        String allCollectedMusicSql = "SELECT * FROM "+JL_COLLECT_MUSIC_TABLE_NAME+" ORDER by "+COLUME_TIME +" DESC ";
        Cursor cursor = getReadableDatabase().rawQuery(allCollectedMusicSql, null);
        List<Music> musicList = cursorToMusic(cursor);
        if(musicList != null) {
            Log.e(tag, "-------------------print collect data begin ----------------");
            for (Music music : musicList) {
                Log.e(tag, music.toString());
            }
            Log.e(tag, "-------------------print collect data end ----------------");
        }

        allCollectedMusicSql = "SELECT * FROM "+JL_HISTORY_MUSIC_TABLE_NAME+" ORDER by "+COLUME_TIME +" DESC ";
        Cursor cursor1 = getReadableDatabase().rawQuery(allCollectedMusicSql, null);
        List<Music> musicList1 = cursorToMusic(cursor1);
        if(musicList1 != null) {
            Log.e(tag, "-------------------print history data begin ----------------");
            for (Music music : musicList1) {
                Log.e(tag, music.toString());
            }
            Log.e(tag, "-------------------print history data end ----------------");
        }
        closeCursor(cursor);
        closeCursor(cursor1);
    }



    /**
     * Returns null for a null cursor, and also for an empty cursor, which it closes first.
     * Otherwise it walks every row from the first one. Columns are looked up by name, so the
     * queries feeding this method select all columns. The time column is not read back. A collect
     * value of exactly 1 becomes true. The download value is applied after construction, because
     * the constructor does not take it.
     */
    private List<Music> cursorToMusic(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        List<Music> musicList;
        if (cursor.getCount() < 1) {
            closeCursor(cursor);
            return null;
        } else {
            musicList = new ArrayList<>();
            do {
                int id = cursor.getInt(cursor.getColumnIndex(COLUME_ID));
                String title = cursor.getString(cursor.getColumnIndex(COLUME_TITLE));
                String album = cursor.getString(cursor.getColumnIndex(COLUME_ALBUM));
                int duration = cursor.getInt(cursor.getColumnIndex(COLUME_DURATION));
                int size = cursor.getInt(cursor.getColumnIndex(COLUME_SIZE));
                String artist = cursor.getString(cursor.getColumnIndex(COLUME_ARTIST));
                String url = cursor.getString(cursor.getColumnIndex(COLUME_URL));
                String coverUrl = cursor.getString(cursor.getColumnIndex(COLUME_COVERURL));
                int collect = cursor.getInt(cursor.getColumnIndex(COLUME_COLLECT));
                int local = cursor.getInt(cursor.getColumnIndex(COLUME_LOCAL));
                int download = cursor.getInt(cursor.getColumnIndex(COLUME_DOWNLOAD));

                Music music = new Music(id, title, album, duration, size, artist, url, coverUrl, local);
                music.setCollect(collect == 1);
                music.setDownload(download);
                musicList.add(music);
            } while (cursor.moveToNext());
        }
        return musicList;
    }


    /**
     * Null-safe close, used after every query in this class.
     */
    private void closeCursor(Cursor cursor) {
        if(cursor!= null)
          cursor.close();
    }
}
