/*
 * Stand-in for the phone's media store and media decoders, under Robolectric. install() makes
 * the host a phone with music on it:
 * - the external storage is mounted;
 * - the `media` content provider lists the host's songs (stubs/data/media, named in songs.tsv) in
 *   an SQLite audio table (_id, title, artist, album, duration, size, _data = absolute path,
 *   is_music) and answers a query of content://media/external/audio/media with its projection,
 *   selection and sort order, as the media store does;
 * - ShadowMediaPlayer gets the media info of each data source as a player reads it: a file, or an
 *   http URL on this machine (read whole, so a caching proxy in front of it fills its cache); the
 *   duration comes from the WAV header. A file that cannot be read makes setDataSource throw; a URL
 *   that cannot be read never becomes prepared. No other host is called.
 */
package standin.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

public final class MediaHost {
    private static final List<String> opened = Collections.synchronizedList(new ArrayList<>());

    private MediaHost() {
    }

    public static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        opened.clear();
        ShadowMediaPlayer.setMediaInfoProvider(MediaHost::mediaInfo);
    }

    /** The data sources the players have opened since install, in order. */
    public static List<String> opened() {
        synchronized (opened) {
            return new ArrayList<>(opened);
        }
    }

    private static MediaInfo mediaInfo(DataSource dataSource) {
        String source = ReflectionHelpers.getField(dataSource, "dataSource");
        opened.add(source);
        int duration = duration(source);
        if (duration >= 0) return new MediaInfo(duration, 0);
        if (source.startsWith("http")) return new MediaInfo(0, -1);
        throw new IllegalArgumentException("setDataSource failed: cannot read " + source);
    }

    /** The duration (ms) of a WAV file or loopback http URL, read through to its end; -1 if unreadable. */
    public static int duration(String source) {
        try (InputStream in = open(source)) {
            DataInputStream data = new DataInputStream(in);
            byte[] id = new byte[4];
            data.readFully(id);
            if (!"RIFF".equals(new String(id, StandardCharsets.US_ASCII))) return -1;
            data.readFully(new byte[8]); // size, "WAVE"
            long byteRate = 0;
            while (true) {
                data.readFully(id);
                long size = Integer.reverseBytes(data.readInt()) & 0xffffffffL;
                String chunk = new String(id, StandardCharsets.US_ASCII);
                if (chunk.equals("fmt ")) {
                    data.readFully(new byte[8]); // format, channels, sample rate
                    byteRate = Integer.reverseBytes(data.readInt());
                    data.readFully(new byte[(int) size - 12]);
                } else if (chunk.equals("data") && byteRate > 0) {
                    byte[] buf = new byte[8192];
                    while (in.read(buf) > 0) {
                        // a player reads the stream through
                    }
                    return (int) (size * 1000 / byteRate);
                } else {
                    data.readFully(new byte[(int) size]);
                }
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static InputStream open(String source) throws IOException {
        if (!source.startsWith("http")) return new FileInputStream(source);
        URL url = new URL(source);
        if (!url.getHost().equals("127.0.0.1") && !url.getHost().equals("localhost")) {
            throw new IOException("no route to " + url.getHost());
        }
        return url.openStream();
    }

    /** The media store's audio table over the host's songs. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (" + Media._ID + " INTEGER PRIMARY KEY, " + Media.TITLE + " TEXT, "
                    + Media.ARTIST + " TEXT, " + Media.ALBUM + " TEXT, " + Media.DURATION + " INTEGER, "
                    + Media.SIZE + " INTEGER, " + Media.DATA + " TEXT, " + Media.IS_MUSIC + " INTEGER)");
            File media = new File(StandInServer.DATA, "media");
            try {
                for (String line : Files.readAllLines(new File(media, "songs.tsv").toPath())) {
                    String[] f = line.split("\t");
                    if (line.startsWith("#") || f.length < 4) continue;
                    File song = new File(media, f[0]);
                    ContentValues v = new ContentValues();
                    v.put(Media.TITLE, f[1]);
                    v.put(Media.ARTIST, f[2]);
                    v.put(Media.ALBUM, f[3]);
                    v.put(Media.DURATION, duration(song.getPath()));
                    v.put(Media.SIZE, song.length());
                    v.put(Media.DATA, song.getAbsolutePath());
                    v.put(Media.IS_MUSIC, 1);
                    db.insert("audio", null, v);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!uri.getPath().startsWith("/external/audio/media")) return null;
            return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException("the host's media store is read-only");
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("the host's media store is read-only");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("the host's media store is read-only");
        }
    }
}
