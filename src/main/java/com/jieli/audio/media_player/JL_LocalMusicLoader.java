/*
 * Queries the device's external audio media store for tracks whose titles contain a filter string
 * and turns each qualifying row into a Music object. loadAll runs an unfiltered query once and
 * keeps the list in the instance, while load queries afresh on every call. The caller supplies the
 * ContentResolver used for every query.
 */
package com.jieli.audio.media_player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class JL_LocalMusicLoader {

    /**
     * Each column read by name in load must be listed here, because getColumnIndex only finds
     * columns that the query projected.
     */
    private static String[] projection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.IS_MUSIC,
    };
    private static final Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    private ContentResolver mContentResolver;

    public JL_LocalMusicLoader(ContentResolver mContentResolver) {
        this.mContentResolver = mContentResolver;
    }


    /**
     * Filled by the first loadAll call and never refreshed, so tracks added to the store later
     * show up only through load.
     */
    private List<Music> localMusic;
    public List<Music> loadAll() {
        if(localMusic == null)
            localMusic = load("");
        return localMusic;
    }

    public List<Music> load(String filter) {
        if (filter == null)
            filter = "";

        List<Music> mAllMusics = new ArrayList<Music>();

        if (mAllMusics.size() != 0)
            return mAllMusics;

        List<Music> musics = new ArrayList<Music>();
        // The filter is wrapped as %filter% and bound as a LIKE argument, so a null or empty
        // filter becomes %% and matches any non-null title; rows come back ordered by _ID.
        Cursor cursor = mContentResolver.query(contentUri, projection,
                MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"%" + filter + "%"},
                MediaStore.Audio.Media._ID + " COLLATE LOCALIZED "
        );
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Cover URL and the local flag are not known from the media store, so null and 0
                // are passed.
                Music music = new Music(
                        cursor.getLong((cursor.getColumnIndex(MediaStore.Audio.Media._ID))),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                        null, 0);

                // Both checks must pass: a 9500 ms music file is skipped, while a 10000 ms one is
                // kept, as is anything longer.
                int is_music = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
                // only music tracks of at least 10 seconds
                if (is_music != 0 && music.getDuration()  >= 10 *1000) {
                    musics.add(music);
                }


            } while (cursor.moveToNext());
            // The cursor is closed on both paths, including a query that returned no rows.
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return musics;
    }
}
