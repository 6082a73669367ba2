package com.jieli.audio.media_player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.jieli.audio.base.Logcat;
import com.jieli.audio.base.PlaylistFile;
import com.jieli.audio.media_player.proxy.MediaPlayerProxy2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

/**
 * Receives prepared, completion and error events from mMediaPlayer; initMediaPlayer registers this
 * object for all three.
 */
public class JL_MediaPlayer implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = JL_MediaPlayer.class.getSimpleName();
    /**
     * Chooses the next track in handlerPlayCompletion, playNext and playPrev; setNextPlayMode
     * cycles through the values.
     */
    private JL_PlayMode playMode = JL_PlayMode.ALL_LOOP;
    /**
     * setData stores the caller's list reference, so later edits the caller makes to that list are
     * seen by the index-based play and next/prev logic.
     */
    private List<Music> mDataList = new ArrayList<>();
    /**
     * Holds at most one pending Music for PlayThread, because addCacheMusic clears the list before
     * adding.
     */
    private List<Music> cacheList = new ArrayList<>();
    /**
     * A null value means nothing is selected; the getters then return "" or -1.
     */
    private Music mCurrentPlayMusic;
    /**
     * Set either by instantiate(Context) or by mServiceConnection once the service is bound.
     */
    private static JL_MediaPlayer mJLMusicPlayer;
    private MediaPlayer mMediaPlayer;
    private JL_MusicDbManager mJl_musicDbManager;
    /**
     * Main-looper handler that delivers listener notifications and runs the playOverTime timeout,
     * whichever thread posts to it.
     */
    private static Handler mUIHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    /**
     * Listeners waiting for the service binding; onServiceConnected notifies them once and then
     * clears the list.
     */
    private static List<OnMusicPlayerInstListener> mMusicPlayerInstListeners = new ArrayList<>();
    private static AudioManager mAudioManager;

    /**
     * The current playlist parser thread; each parser compares this field with itself before
     * acting, so replacing or nulling it makes an older parser's result be discarded.
     */
    private volatile ParseM3U8 mParseM3U8;
    /**
     * PlaylistFile entries of the M3U8 currently playing; currentPlaylistItemNum is the index of
     * the entry now loaded.
     */
    private Vector playlistItems;
    private int currentPlaylistItemNum = 0;
    /**
     * Counts consecutive playlist-fetch failures; ParseM3U8 retries the same source once and moves
     * on after the second failure.
     */
    private int failedNum = 0;
    /**
     * While true, onCompletion advances inside playlistItems instead of choosing the next track in
     * mDataList.
     */
    private boolean isPlayM3U8 = false;
    /**
     * Atomic because it is written from MediaPlayer callbacks, ParseM3U8 and PlayThread workers,
     * and the main-thread timeout.
     */
    private AtomicInteger mPrepareDone = new AtomicInteger(0); // 0: doing  1: done  2: failed
    private List<Music> historyList = new ArrayList<>();
    private List<Music> collectedList = new ArrayList<>();
    private PlayThread mPlayThread;
    /**
     * Created lazily by setMediaButtonEvent and released in release().
     */
    private MediaSessionCompat session;

    /**
     * Maps media session transport controls onto the player's own play, pause, next and previous
     * methods; the constructor also hands it to ActionBroadcastReceiver so media-button broadcasts
     * take the same path.
     */
    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            Logcat.e(TAG, "MediaSessionCompat PLAY");
            play();
        }

        @Override
        public void onPause() {
            super.onPause();
            Logcat.e(TAG, "MediaSessionCompat onPause");
            pause();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            Logcat.e(" sen ", "MediaSessionCompat onSkipToNext");
            playNext();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            Logcat.e(TAG, "MediaSessionCompat onSkipToPrevious");
            playPrev();
        }

        // Only logs; the media id and extras are not used.
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            Logcat.e(TAG, "MediaSessionCompat onPlayFromMediaId");
        }
    };


    /**
     * Remembers that a transient focus loss paused playback, so that regaining focus resumes it; a
     * permanent loss never sets it.
     */
    private boolean isResume = false;
    /**
     * Pauses on focus loss and resumes on regain only if the pause was transient; a permanent loss
     * also calls setMediaButtonEvent, which re-activates the media session.
     */
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Logcat.e(TAG, "gain focus=" + mAudioManager.isSpeakerphoneOn());
                    if (isResume) {
                        isResume = false;
                        play();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pause();
                    Logcat.e(TAG, "loss focus");
                    setMediaButtonEvent(mContext);
                    break;
                // Only pauses when actually playing, so a track the user had paused stays paused
                // after focus returns.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPlaying()) {
                        isResume = true;
                        pause();
                    }
                    break;
                // Ducking is only logged; the volume is left unchanged.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Logcat.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK focus");
                    break;
                default:
            }
        }
    };


    /**
     * When true, remote non-M3U8 sources are played through a MediaPlayerProxy2 URL instead of the
     * original URL.
     */
    private boolean opeProxy = false;
    private String cachePath;
    /**
     * Timeout and failure handler: it is posted 10 seconds after each prepareAsync, or at once
     * when setting a source throws, and it is removed by onPrepared, by every new play(Music) and
     * by stopPlayMusic. If the player is still not prepared, it reports the error and sets state 2
     * before calling playNext; state 2 is needed because play() rejects a call while the state is
     * 0.
     */
    private Runnable playOverTime = new Runnable() {
        @Override
        public void run() {
            mUIHandler.removeCallbacks(playOverTime);
            if (!isPrepareDone()) {
                callbackOnError(61129,
                        "播放器访问资源失败");
                mPrepareDone.set(2);
                isPlayM3U8 = false;
                playNext();
            }
        }
    };
    /**
     * Used only for playlist fetches: 5-second connect, read and write timeouts, and no automatic
     * retry on connection failure.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
            .readTimeout(5, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(5, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build();
    /**
     * The in-flight playlist request; a new ParseM3U8 and release() cancel it, which makes
     * execute() throw so that parsePlaylistFile returns -1.
     */
    private Call call;
    /**
     * Extra attempts made by handlerPlayCompletion when play() fails; it stops after 3 and is
     * reset to 0 only by a successful start.
     */
    private int completionTimes = 0;
    private List<JL_MediaPlayerCallback> musicPlayerCallbackList = new ArrayList<>();
    private ContentResolver mContentResolver;
    private JL_LocalMusicLoader mLocalMusicLoader;
    /**
     * Lets the first play request through although mPrepareDone starts at 0, meaning "preparing".
     */
    private boolean isFirst;

    /**
     * Builds the loader, database manager and MediaPlayer before the media session;
     * setMediaButtonEvent calls updatePlaybackState, which reports "paused" because nothing is
     * prepared yet.
     */
    public JL_MediaPlayer(Context context) {
        mContentResolver = context.getContentResolver();
        mLocalMusicLoader = new JL_LocalMusicLoader(mContentResolver);
        this.mContext = context;
        mJl_musicDbManager = new JL_MusicDbManager(context);
        initMediaPlayer();
        mCurrentPlayMusic = null;
        // mAudioManager is static, so each new instance overwrites it.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setMediaButtonEvent(context.getApplicationContext());
        ActionBroadcastReceiver.setCallback(sessionCallback);
    }

    public void setData(List<Music> dataList) {
        this.mDataList = dataList;
    }

    public List<Music> getData() {
        return mDataList;
    }

    /**
     * Percent played, from 0 to 100, using integer arithmetic: position 30000 ms of 120000 ms
     * gives 30000*100/120000 = 25. The zero-duration check avoids a division by zero.
     */
    public int getPlayingProgress() {
        return isPrepareDone() && mMediaPlayer.getDuration() != 0 ? mMediaPlayer.getCurrentPosition() * 100 / mMediaPlayer.getDuration() : 0;
    }


    /**
     * Asks for permanent focus on the music stream and reports whether it was granted; the focus
     * listener above then handles later changes.
     */
    private boolean requestAudioFocus() {
        int result = mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        Logcat.e(TAG, "requestAudioFocus: " + result + "\t" + Thread.currentThread().getName());
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Each player starts with isFirst set, so the first play call bypasses the "still preparing"
     * check.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        isFirst=true;
    }

    /**
     * Only state 1 counts as ready; both "preparing" (0) and "failed" (2) return false.
     */
    private boolean isPrepareDone() {
        return mPrepareDone.get() == 1;
    }


    /**
     * Tears down in this order: session, everything queued on the shared main handler (timeouts
     * and undelivered listener posts), audio focus, database, playlist thread, HTTP call, then the
     * MediaPlayer itself.
     */
    public void release() {
        if (session != null) {
            session.release();
        }
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
        if (mJl_musicDbManager != null) {
            if (mJl_musicDbManager.getWritableDatabase().isOpen()) {
                mJl_musicDbManager.close();
            }
        }
        // Interrupting and nulling the field makes the parser's later "mParseM3U8 == this" checks
        // fail, so it starts no playback.
        if (mParseM3U8 != null) {
            mParseM3U8.interrupt();
            mParseM3U8 = null;
        }
        if (call != null)
            call.cancel();
        mMediaPlayer.release();
    }

    /**
     * Synchronized lazy creation; once an instance exists, the context passed to later calls is
     * not used.
     */
    public static synchronized JL_MediaPlayer instantiate(Context context) {
        if (null != mJLMusicPlayer) {
            return mJLMusicPlayer;
        } else {
            mJLMusicPlayer = new JL_MediaPlayer(context);
            return mJLMusicPlayer;
        }
    }

    /**
     * Milliseconds played; returns 0 before preparation, and also when the reported position
     * exceeds the duration.
     */
    public synchronized int getCurrentPosition() {
        if (isPrepareDone()) {
            if (getDuration() >= mMediaPlayer.getCurrentPosition()) {
                return mMediaPlayer.getCurrentPosition();
            }
        }
        return 0;
    }

    public synchronized int getDuration() {
        return isPrepareDone() ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * Returns an empty string, not null, when nothing is selected; the artist and URL getters
     * below do the same.
     */
    public String getCurrentMusicName() {
        return null == mCurrentPlayMusic ? "" : mCurrentPlayMusic.getTitle();
    }

    public String getCurrentMusicArtist() {
        return null == mCurrentPlayMusic ? "" : mCurrentPlayMusic.getArtist();
    }

    public String getCurrentMusicUrl() {
        return null == mCurrentPlayMusic ? "" : mCurrentPlayMusic.getUrl();
    }

    /**
     * Converts a percentage into milliseconds: duration 200000 with progress 40 seeks to 80000. It
     * is ignored unless the player is prepared.
     */
    public void setPlayProgress(int progress) {
        if (isPrepareDone())
            mMediaPlayer.seekTo(mMediaPlayer.getDuration() * progress / 100);
    }

    public void setCurrentPosition(int position) {
        Logcat.e(TAG, "-------------setCurrentPosition---------------");
        if (isPrepareDone())
            mMediaPlayer.seekTo(position);
    }

    /**
     * Uses List.indexOf, and so Music.equals, unlike getIndexOfMusic, which matches by id; returns
     * -1 when nothing is current or the track is not in the list.
     */
    public int getCurrentMusicIndex() {
        return null == mCurrentPlayMusic ? -1 : mDataList.indexOf(mCurrentPlayMusic);
    }

    public JL_PlayMode getCurrentPlayMode() {
        return playMode;
    }

    /**
     * Reports what and extra to listeners, marks the state as failed and clears the playlist flag.
     * Returning false makes MediaPlayer call onCompletion next, where state 2 (not 0) lets
     * handlerPlayCompletion advance to another track.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logcat.e(TAG, "play error: what=" + what + "  extra=" + extra);
        callbackOnError(what, extra + "");
        mPrepareDone.set(2);
        isPlayM3U8 = false;
        return false;
    }

    /**
     * If the singleton exists, the listener is called synchronously; otherwise the service is
     * started and bound, and the listener is queued until mServiceConnection delivers the
     * instance. Every call before the connection binds again and queues its listener. The return
     * value is always 0.
     */
    public static synchronized int instantiate(Context context, OnMusicPlayerInstListener listener) {
        if (null != mJLMusicPlayer) {
            listener.onInstantiated(mJLMusicPlayer);
        } else {
            Intent serviceIntent = new Intent(context, JL_MediaPlayerService.class);
            context.startService(serviceIntent);
            boolean bound = context.getApplicationContext().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                Logcat.e(TAG, "onCreate: " + bound + " = bindService");
            }
            mMusicPlayerInstListeners.add(listener);
        }
        return 0;
    }

    public Music getCurrentPlayMusic() {
        return this.mCurrentPlayMusic;
    }

    /**
     * Only replaces the reference used by next/prev and the getters; it does not start playback.
     */
    public void setCurrentPlayMusic(Music mCurrentPlayMusic) {
        this.mCurrentPlayMusic = mCurrentPlayMusic;
    }

    /**
     * Focus is abandoned on every completion and requested again when the next source starts in
     * onPrepared. Example for a 3-entry playlist: entries 0, 1 and 2 play in turn; after entry 2
     * the index becomes 3, which is not below 3, so the flag is cleared and the completion is
     * handled like that of a normal track.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Logcat.w(TAG, "onCompletion -------------- >" + mCurrentPlayMusic);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        if (mMediaPlayer.equals(mediaPlayer)) {
            if (isPlayM3U8) {
                if (++currentPlaylistItemNum < playlistItems.size()) {
                    String path = ((PlaylistFile) playlistItems.get(currentPlaylistItemNum)).getFilePath();
                    playFileItemUrl(path);
                    return;
                } else {
                    // 播放完列表中所有内容，重新设置标记
                    isPlayM3U8 = false;
                }
            }
            callbackOnCompletion(mCurrentPlayMusic);
            if (mPrepareDone.get() == 0) {
                //如果没有准备好 下一首 就不做播放了
                Logcat.w(TAG, "mPrepareDone is false..... >");
                return;
            }
            // Auto-advance is skipped in NONE mode, with no current track, or for tracks whose
            // getLocal() is 2.
            if (JL_PlayMode.NONE != playMode && null != mCurrentPlayMusic &&
                    mCurrentPlayMusic.getLocal() != 2) {
                handlerPlayCompletion();
            }
        }

    }

    /**
     * The timeout is cancelled first so it cannot mark this now-ready source as failed; state 1 is
     * set only after start() returns.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mUIHandler.removeCallbacks(playOverTime);
        Logcat.i(TAG, "----------------onPrepared---------------- >");
        if (mMediaPlayer.equals(mediaPlayer)) {
            callbackOnMusicChanged(mCurrentPlayMusic);
            try {
                mMediaPlayer.start();
                mPrepareDone.set(1);
                callbackOnPlay();
                requestAudioFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is always stored, but the cache directory is set only when enabling with external
     * storage mounted; the path is external-storage-root/<app label>/MusicCache.
     */
    public void setOpenProxy(boolean opeProxy) {
        this.opeProxy = opeProxy;
        if (opeProxy && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            PackageManager pm = mContext.getApplicationContext().getPackageManager();
            String appName = mContext.getApplicationContext().getApplicationInfo().loadLabel(pm).toString();
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + appName + File.separator + "MusicCache";
            MediaPlayerProxy2.cacheDirectory(new File(cachePath));
        }
    }

    /**
     * A new proxy is built for every proxied source; its errors are only logged.
     */
    private MediaPlayerProxy2 getMediaPlayerProxy2() {
        return new MediaPlayerProxy2.Builder()
                .setOnProxyListener(new MediaPlayerProxy2.ProxyListener() {
                    @Override
                    public void onError(int code, String msg) {
                        Logcat.e("@Proxy", "main: " + msg);
                    }
                }).build();
    }

    /**
     * Keeps only the newest request and interrupts PlayThread so it wakes from its 300-second
     * sleep and picks that request up. It holds the same lock as play(Music).
     */
    private synchronized void addCacheMusic(Music music) {
        cacheList.clear();
        cacheList.add(music);
        if (mPlayThread != null) {
            mPlayThread.interrupt();
        }
    }

    private synchronized void cleanCacheMusic() {
        cacheList.clear();
    }

    /**
     * Returns the last entry, or null when nothing is pending.
     */
    private synchronized Music getCacheMusic() {
        return cacheList.size() > 0 ? cacheList.get(cacheList.size() - 1) : null;
    }

    /**
     * Rejects a null or empty URL, and rejects any call while a prepare is pending (state 0)
     * unless it is the first call. For example, right after a prepareAsync the state is 0 and this
     * returns false; once the source is prepared (1) or has failed (2), a new source is accepted.
     * Each accepted call records history through callbackOnHistoryChange.
     */
    public synchronized boolean play(Music music) {
        Logcat.w(TAG, "play music mPrepareDone >>> : " + mPrepareDone.get());
        if (null == music || music.getUrl() == null || music.getUrl().length() == 0 ||
                !(isFirst || mPrepareDone.get() != 0)) {
            return false;
        }
        if (isFirst)
            isFirst = false;
        final String url = music.getUrl();
        mPrepareDone.set(0);
        mUIHandler.removeCallbacks(playOverTime);
        try {
            mMediaPlayer.reset();
            callbackOnHistoryChange(music);
            // getLocal() == 0 is treated as a local file: prepare() blocks the caller, and no
            // timeout is armed.
            if (music.getLocal() == 0) {
                failedNum = 0;
                Logcat.e(TAG, "music url: " + url);
                mCurrentPlayMusic = music;
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepare();
            } else {
                // Any other getLocal() value is treated as remote; a URL containing ".m3u8"
                // anywhere is handed to a parser thread instead of MediaPlayer.
                isPlayM3U8 = url.contains(".m3u8");
                if (!isPlayM3U8) {
                    failedNum = 0;
                    if (opeProxy && music.getLocal() != 0) {
                        MediaPlayerProxy2 proxy = getMediaPlayerProxy2();
                        Logcat.i(TAG, "music proxy url: " + url);
                        mMediaPlayer.setDataSource(proxy.startProxyUrl(url));
                    } else
                        mMediaPlayer.setDataSource(url);
                    mCurrentPlayMusic = music;
                    // The timeout is armed before prepareAsync, so a source that never prepares
                    // still leads to playNext after 10 seconds.
                    mUIHandler.postDelayed(playOverTime, 10000);
                    mMediaPlayer.prepareAsync();
                } else {
                    mCurrentPlayMusic = music;
                    // The previous parser is interrupted and unset first, so its result is
                    // dropped; type 1 makes a failed fetch retry with play(mCurrentPlayMusic).
                    if (mParseM3U8 != null) {
                        mParseM3U8.interrupt();
                        mParseM3U8 = null;
                    }
                    mParseM3U8 = new ParseM3U8(1, url);
                    mParseM3U8.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logcat.i("sen log", "play exception: " + e.getMessage());
            // Posting the timeout at once runs the failure path: the error is reported, the state
            // becomes 2 and playNext is called.
            mUIHandler.post(playOverTime);
            return false;
        }

        return true;
    }

    /**
     * Returns false for a null or empty list or for an index at or past the end; otherwise it
     * delegates to play(Music), including its busy check.
     */
    public boolean play(int position) {
        if (null == mDataList || mDataList.size() <= position || mDataList.size() < 1) {
            return false;
        } else {
            return play(mDataList.get(position));
        }
    }

    public boolean play(String url) {
        Logcat.w(TAG, "play url  mPrepareDone >>> : " + mPrepareDone.get());
        if (null == url || url.length() == 0 || !(isFirst || mPrepareDone.get() != 0)) {
            return false;
        }
        if (isFirst)
            isFirst = false;
        mPrepareDone.set(0);
        try {
            mMediaPlayer.reset();
            boolean isLocal = !(url.startsWith("http://") || url.startsWith("https://"));

            if (isLocal) {
                failedNum = 0;
                Logcat.e(TAG, "--->> music url: " + url);
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepare();
            } else {
                isPlayM3U8 = url.contains(".m3u8");
                if (!isPlayM3U8) {
                    failedNum = 0;
                    if (opeProxy) {
                        MediaPlayerProxy2 proxy = getMediaPlayerProxy2();
                        Logcat.i(TAG, "--->>> music proxy url: " + url);
                        mMediaPlayer.setDataSource(proxy.startProxyUrl(url));
                    } else {
                        mMediaPlayer.setDataSource(url);
                    }
                    mMediaPlayer.prepareAsync();
                } else {
                    if (mParseM3U8 != null) {
                        mParseM3U8.interrupt();
                        mParseM3U8 = null;
                    }
                    // Type 0 makes a failed fetch retry with play(url).
                    mParseM3U8 = new ParseM3U8(0, url);
                    mParseM3U8.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logcat.i(TAG, "--->> play exception: " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Blocking network call, run from ParseM3U8. Returns 1 when at least one entry was found and
     * playback of the first entry has started. Returns 0 for an empty body, a playlist with no
     * entries or a parser that is no longer the current one. Returns -1 for a non-2xx status or
     * any exception.
     */
    private int parsePlaylistFile(String url) {
        int ret = 0;
        if (url != null) {
            // The list is shared with onCompletion, so it is cleared before the fetch; a failed
            // fetch therefore leaves it empty.
            if (playlistItems == null) {
                playlistItems = new Vector();
            }
            playlistItems.clear();
            // The playlist is requested with a POST carrying an empty body.
            Request request = new Request.Builder().url(url).post(Util.EMPTY_REQUEST).build();
            Response httpResponse = null;
            try {
                // Stored in the field so that a newer parser or release() can cancel the request;
                // a cancelled call throws from execute() and ends in the -1 return.
                call = httpClient.newCall(request);
                httpResponse = call.execute();
                InputStream inputStream;
                BufferedReader bufferedReader;
                ResponseBody responseBody = httpResponse.body();

                //do a valid check
                if (httpResponse.code() < 200 || httpResponse.code() >= 300) {
                    Logcat.i("HTTP ERROR", httpResponse.message());
                    httpResponse.close();
                    return -1;
                }
                if (responseBody == null) {
                    httpResponse.close();
                    return ret;
                }
                inputStream = responseBody.byteStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines starting with "#" (tags and comments) and blank lines are skipped;
                    // every other line becomes one entry.
                    if (!line.startsWith("#")) {
                        if (line.length() > 0) {
                            String filePath = "";
                            if (!line.startsWith("http://") //not net stream
                                    && !line.startsWith("https://")) {
                                if (request.url().resolve(line) != null) {
                                    filePath = request.url().resolve(line).toString();
                                }
                            } else {
                                filePath = line;
                            }
                            if (filePath != null) {
                                if (filePath.length() > 0) {
                                    PlaylistFile playlistFile = new PlaylistFile(filePath);
                                    playlistItems.add(playlistFile);
                                }
                            }
                        }
                    }
                }
                responseBody.close();
                httpResponse.close();
            } catch (Exception e) {
                e.printStackTrace();
                Util.closeQuietly(httpResponse);
                return -1;
            }
            // Only the parser that is still current starts playback; a superseded parser returns 0
            // even when it found entries.
            if (playlistItems.size() > 0 && mParseM3U8 == Thread.currentThread()) {
                playPlaylistItems();
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * Always restarts at entry 0 of the freshly parsed playlist.
     */
    private void playPlaylistItems() {
        currentPlaylistItemNum = 0;
        if (playlistItems != null && playlistItems.size() > 0) {
            String path = ((PlaylistFile) playlistItems.get(currentPlaylistItemNum)).getFilePath();
            playFileItemUrl(path);
        }
    }

    /**
     * Plays one playlist entry with its own 10-second timeout; a failure here posts the timeout at
     * once, which clears isPlayM3U8 and calls playNext in mDataList.
     */
    private synchronized void playFileItemUrl(String url) {
        try {
            mPrepareDone.set(0);
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mUIHandler.removeCallbacks(playOverTime);
            mUIHandler.postDelayed(playOverTime, 10000);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            mUIHandler.post(playOverTime);
        }
    }

    /**
     * pause() only takes effect when the player is prepared; the MediaPlayer is not reset and
     * mPrepareDone keeps its value.
     */
    public void stopPlayMusic() {
        mUIHandler.removeCallbacks(playOverTime);
        pause();
        mCurrentPlayMusic = null;
        isPlayM3U8 = false;
        currentPlaylistItemNum = 0;
        if (playlistItems != null)
            playlistItems.clear();
    }

    /**
     * Resumes the current source. With nothing selected, it starts the first list entry and then
     * falls through to the prepared check, which is false while that entry is still loading, so
     * the call returns false even though loading began.
     */
    public boolean play() {
        if (mCurrentPlayMusic == null) {
            if (mDataList == null || mDataList.size() <= 0) {
                return false;
            } else {
                mCurrentPlayMusic = mDataList.get(0);
                play(mCurrentPlayMusic);
            }
        }
        boolean bRet = false;
        if (!isPrepareDone()) {
            return bRet;
        } else if (mMediaPlayer.isPlaying()) {
            bRet = true;
            callbackOnPlay();
        } else {
            try {
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                return bRet;
            }
            bRet = true;
            callbackOnPlay();
            requestAudioFocus();
        }
        return bRet;
    }

    /**
     * Returns false only when no source is prepared or pause() throws; an already paused player
     * gives true and notifies listeners again.
     */
    public boolean pause() {
        boolean bRet = false;
        if (!isPrepareDone()) {
            return bRet;
        } else if (!mMediaPlayer.isPlaying()) {
            bRet = true;
            callbackOnPause();
        } else {
            try {
                mMediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
                return bRet;
            }
            bRet = true;
            callbackOnPause();
        }
        return bRet;


    }

    public boolean isPlaying() {
        return isPrepareDone() ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * Decides from MediaPlayer.isPlaying() directly; play() and pause() then apply their own
     * prepared checks.
     */
    public boolean playOrPause() {
        if (!mMediaPlayer.isPlaying()) {
            return play();
        } else {
            return pause();
        }
    }

    /**
     * Picks the track after a natural completion according to the mode. ONE_LOOP replays the
     * current track. SEQUENCE stops after the last entry while ALL_LOOP wraps: with 5 entries and
     * the current one at index 4, SEQUENCE returns and ALL_LOOP plays index 0. ALL_RANDOM redraws
     * until the index differs from the current one, unless the list holds a single track.
     */
    private void handlerPlayCompletion() {
        if (null == mDataList || mDataList.size() < 1) {
            return;
        }
        boolean played = false;
        int index;
        switch (playMode) {
            case ONE_LOOP:
                played = play(mCurrentPlayMusic);
                break;
            case SEQUENCE:
            case ALL_LOOP:
                index = getIndexOfMusic(mCurrentPlayMusic);
                if (-1 == index) {
                    //如果没有播放过，那么顺序执行是从头开始
                    index = 0;
                } else {
                    if (mDataList.size() - 1 <= index) {
                        if (JL_PlayMode.SEQUENCE == playMode) {
                            return;
                        } else {
                            index = 0;
                        }
                    } else {
                        //如果有，则从下一首开始
                        index++;
                    }
                }
                played = play(index);
                break;
            case ALL_RANDOM:
                do {
                    index = (int) (Math.random() * mDataList.size()) % mDataList.size();
                }
                while (mDataList.indexOf(mCurrentPlayMusic) == index && mDataList.size() != 1);
                played = play(index);
                break;
            default:
                break;
        }
        // 播放失败时最多重试3次
        if (!played && completionTimes < 3) {
            completionTimes++;
            handlerPlayCompletion();
        } else if (played) {
            completionTimes = 0;
        }
    }

    /**
     * Creates the session once, with ActionBroadcastReceiver as the media-button receiver for both
     * the component and the PendingIntent; every call, including later ones, sets the session
     * active.
     */
    public void setMediaButtonEvent(Context context) {
        //耳机按键事件
        if (session == null) {
            ComponentName cn = new ComponentName(context.getApplicationContext().getPackageName(),
                    ActionBroadcastReceiver.class.getName());

            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setClass(context.getApplicationContext(), ActionBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                    19088760, intent, 1);

            session = new MediaSessionCompat(context.getApplicationContext(), "JL_Mdiaplayer", cn, pendingIntent);
            session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            updatePlaybackState();
            session.setCallback(sessionCallback);
        }
        session.setActive(true);
    }

    /**
     * Advertises play, pause, next, previous and play-from-media-id, with PLAYING or PAUSED taken
     * from isPlaying(); it relies on session having been created by the constructor's
     * setMediaButtonEvent call.
     */
    private void updatePlaybackState() {

        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED
                        , 10, 10.f, SystemClock.elapsedRealtime())
                .build();
        session.setPlaybackState(playbackStateCompat);
    }

    //下一首
    public boolean playNext() {
        // All three sequential modes step forward and wrap, so ONE_LOOP also advances here, unlike
        // on completion: with 3 entries, index 2 goes to 0. ALL_RANDOM picks any index, which may
        // be the current one; with an empty list it falls through to default and returns false.
        boolean bRet = false;
        switch (playMode) {
            case SEQUENCE:
            case ALL_LOOP:
            case ONE_LOOP:
                int index = getIndexOfMusic(mCurrentPlayMusic);
                if (-1 == index) {
                    //如果没有播放过，那么顺序执行是从头开始
                    index = 0;
                } else {
                    if (mDataList.size() - 1 <= index) {
                        index = 0;
                    } else {
                        //如果有，则从下一首开始
                        index++;
                    }

                }
                return play(index);
            case ALL_RANDOM:
                float pos = (float) Math.random();
                if (null != mDataList && mDataList.size() > 0) {
                    int p = (int) (mDataList.size() * pos);
                    return play(p);
                }
            default:
                break;
        }
        return bRet;
    }

    //上一首
    public boolean playPrev() {
        // Steps back and wraps from the first entry to the last: with 3 entries, index 0 goes to
        // 2. ALL_RANDOM behaves as in playNext.
        boolean bRet = false;
        switch (playMode) {
            case SEQUENCE:
            case ALL_LOOP:
            case ONE_LOOP:
                int index = getIndexOfMusic(mCurrentPlayMusic);
                if (-1 == index) {
                    //如果没有播放过，那么顺序执行是从头开始
                    index = 0;
                } else {
                    if (index == 0) {
                        index = mDataList.size() - 1;
                    } else {
                        //如果有，则从上一首开始
                        index--;
                    }
                }
                return play(index);
            case ALL_RANDOM:
                float pos = (float) Math.random();
                if (null != mDataList && mDataList.size() > 0) {
                    int p = (int) (mDataList.size() * pos);
                    return play(p);
                }
            default:
                break;
        }
        return bRet;
    }

    /**
     * Same value as getCurrentPosition but without the duration clamp; an exception from the
     * player gives 0.
     */
    @Deprecated
    public int getPlayedTime() {
        int position = 0;
        if (!isPrepareDone()) {
            return position;
        } else {
            try {
                position = mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
                return position;
            }
        }
        return position;
    }

    /**
     * Matches by getId() instead of equals and returns the first match, or -1 when absent; a null
     * music gives 0.
     */
    private int getIndexOfMusic(Music music) {
        int iRet = -1;
        if (null != music) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).getId() == music.getId()) {
                    iRet = i;
                    break;
                }
            }
        } else {
            return 0;
        }
        return iRet;
    }

    /**
     * Unlike setNextPlayMode, it sends no onMusicPlayMode callback.
     */
    public void setPlayMode(JL_PlayMode mode) {
        this.playMode = mode;
    }

    /**
     * Returns a label prefixed with "mode is -->"; any mode without a case, such as NONE, gives
     * "none".
     */
    public String modeToString(JL_PlayMode mode) {
        String str = "none";
        switch (mode) {
            case ONE_LOOP:
                str = "单曲循环";
                break;
            case SEQUENCE:
                str = "顺序播放";
                break;
            case ALL_LOOP:
                str = "循环播放";
                break;
            case ALL_RANDOM:
                str = "随机播放";
                break;
        }
        return "mode is -->" + str;
    }


    /**
     * Same percentage-to-milliseconds seek as setPlayProgress.
     */
    @Deprecated
    public void setPlayPosition(int position) {
        if (isPrepareDone()) {
            mMediaPlayer.seekTo(mMediaPlayer.getDuration() * position / 100);
        }
    }

    /**
     * Cycles ONE_LOOP to SEQUENCE to ALL_LOOP to ALL_RANDOM and back to ONE_LOOP; any other mode
     * becomes ALL_LOOP. Listeners are notified.
     */
    public void setNextPlayMode() {
        switch (playMode) {
            case ONE_LOOP:
                playMode = JL_PlayMode.SEQUENCE;
                break;
            case SEQUENCE:
                playMode = JL_PlayMode.ALL_LOOP;
                break;
            case ALL_LOOP:
                playMode = JL_PlayMode.ALL_RANDOM;
                break;
            case ALL_RANDOM:
                playMode = JL_PlayMode.ONE_LOOP;
                break;
            default:
                playMode = JL_PlayMode.ALL_LOOP;
        }
        callbackOnMusicPlayMode(playMode);
    }

    /**
     * Both the session state update and the listener calls run on the main thread.
     */
    private void callbackOnPlay() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                updatePlaybackState();
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onMusicPlay();
                }
            }
        });

    }

    /**
     * Worker that plays the newest pending music once the current source is prepared (or on first
     * use); otherwise it sleeps up to 300 seconds until addCacheMusic interrupts it. Source setup
     * runs under the player lock, but the blocking prepare() runs outside it.
     */
    private class PlayThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    final Music music = getCacheMusic();
                    Logcat.e(TAG, "-------------PlayThread------------" + (music != null ? music.toString() : "null"));
                    Logcat.e(TAG, "-------------PlayThread------------" + "mPrepareDone:" + isPrepareDone() + "\tisFirst:" + isFirst);
                    if (music != null && (isPrepareDone() || isFirst)) {
                        synchronized (JL_MediaPlayer.this) {
                            if (isFirst)
                                isFirst = false;
                            cleanCacheMusic();
                            mPrepareDone.set(0);
                            mMediaPlayer.reset();
                            callbackOnHistoryChange(music);
                            if (opeProxy && music.getLocal() != 0) {
                                MediaPlayerProxy2 proxy = getMediaPlayerProxy2();
                                Logcat.i(TAG, "music proxy url: " + music.getUrl());
                                mMediaPlayer.setDataSource(proxy.startProxyUrl(music.getUrl()));
                            } else {
                                Logcat.e(TAG, "music url: " + music.getUrl());
                                mMediaPlayer.setDataSource(music.getUrl());
                            }
                            // During M3U8 playback the current track reference is kept.
                            if (!isPlayM3U8)
                                mCurrentPlayMusic = music;
                        }
                        mMediaPlayer.prepare();
                    } else {
                        Thread.sleep(300000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logcat.i("sen log", "play exception: " + e.getMessage());
                    // A setup failure runs the timeout path at once: error, state 2, then
                    // playNext.
                    mUIHandler.post(playOverTime);
                }
            }
        }
    }

    /**
     * The session state is updated on the calling thread, while listeners are called on the main
     * thread.
     */
    private void callbackOnPause() {
        updatePlaybackState();
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onMusicPause();
                }
            }
        });
    }

    /**
     * Listeners are called directly when the current thread is named "main", and by a post
     * otherwise; each one receives both onMusicCompletion overloads.
     */
    private void callbackOnCompletion(final Music music) {
        if (Thread.currentThread().getName().equalsIgnoreCase("main")) {
            for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                callback.onMusicCompletion();
                callback.onMusicCompletion(music);
            }
        } else {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                        callback.onMusicCompletion();
                        callback.onMusicCompletion(music);
                    }
                }
            });
        }
    }

    /**
     * The database insert runs on the calling thread, which can be a parser thread when ParseM3U8
     * retries through play(); only the listener notification is posted.
     */
    private void callbackOnHistoryChange(final Music music) {
        mJl_musicDbManager.insertHistoryMusic(music);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onHistoryChange();
                }
            }
        });
    }

    private void callbackOnError(final int what, final String extra) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onError(what, extra);
                }
            }
        });
    }

    /**
     * Marks the Music object itself as selected before telling listeners; null is ignored.
     */
    private void callbackOnMusicChanged(final Music music) {
        if (null != music) {
            music.setSelected(true);
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                        callback.onMusicChanged(music);
                    }
                }
            });
        }
    }

    private void callbackOnMusicPlayMode(final JL_PlayMode mode) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onMusicPlayMode(mode);
                }
            }
        });
    }

    public interface OnMusicPlayerInstListener {
        void onInstantiated(JL_MediaPlayer musicPlayer);
    }

    /**
     * On connection, stores the service's player as the singleton, notifies the queued listeners
     * once and clears them; a disconnection leaves the singleton set.
     */
    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mJLMusicPlayer = ((JL_MediaPlayerService.LocalBinder) service).getService();
            for (OnMusicPlayerInstListener listener : mMusicPlayerInstListeners) {
                listener.onInstantiated(mJLMusicPlayer);
            }
            mMusicPlayerInstListeners.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Duplicates are rejected. The current track, mode and play state are replayed through the
     * broadcast helpers, so every registered callback, not only the new one, receives them.
     */
    public boolean registerMusicPlayerCallback(JL_MediaPlayerCallback callback) {
        boolean bRet = false;
        if (musicPlayerCallbackList.contains(callback)) {
            bRet = false;
        } else {
            bRet = true;
            musicPlayerCallbackList.add(callback);
            //向新注册的回调同步当前播放信息
            callbackOnMusicChanged(mCurrentPlayMusic);
            callbackOnMusicPlayMode(playMode);
            if (isPlaying()) {
                callbackOnPlay();
            } else {
                callbackOnPause();
            }
        }
        return bRet;
    }

    /**
     * Returns true only when the callback was registered and has been removed.
     */
    public boolean unregisterMusicPlayerCallback(JL_MediaPlayerCallback callback) {
        Logcat.e(TAG, callback.toString());

        boolean bRet = false;
        if (!musicPlayerCallbackList.contains(callback)) {
            bRet = false;
        } else {
            musicPlayerCallbackList.remove(callback);
            bRet = true;
        }
        return bRet;
    }

    /**
     * 获取音频
     */
    public List<Music> getPhoneMusicList() {
        // Loads all device audio through the loader, marks the current track as selected, then
        // sets each track's collected flag with one database query per track.
        List<Music> musicList = mLocalMusicLoader.loadAll();
        setSelectedMusic(musicList);
        //判断是否已收藏
        for (Music music : musicList) {
            music.setCollect(mJl_musicDbManager.isCollected(music));
        }
        return musicList;
    }

    /**
     * Matches by id and only ever sets selected to true; returns the same list, or null for null
     * input.
     */
    private List<Music> setSelectedMusic(List<Music> musics) {
        if (null == musics) {
            return null;
        }
        for (Music music : musics) {
            if (mCurrentPlayMusic != null)
                if (mCurrentPlayMusic.getId() == music.getId()) {
                    music.setSelected(true);
                }
        }
        return musics;
    }

    /**
     * Unlike the playback callbacks, listeners are called synchronously on the calling thread; the
     * two methods below do the same.
     */
    public void insertCollectMusic(Music music) {
        mJl_musicDbManager.insertCollectMusic(music);
        for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
            callback.onCollectedChange();
        }
    }

    public void deleteCollectedMusic(Music music) {
        mJl_musicDbManager.deleteCollectedMusic(music);
        for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
            callback.onCollectedChange();
        }
    }

    public void deleteHistoryMusicByTime(Date date) {
        mJl_musicDbManager.deleteHistoryMusicByTime(date);
        for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
            callback.onHistoryChange();
        }
    }

    public List<Music> findHistoryMusic(int musicNum) {
        return mJl_musicDbManager.findHistoryMusic(musicNum);
    }

    public List<Music> findCollectedMusic(int musicNum) {
        return mJl_musicDbManager.findCollectedMusic(musicNum);
    }

    public int getHistoryCount() {
        return mJl_musicDbManager.getHistoryCount();
    }

    public int getCollectCount() {
        return mJl_musicDbManager.getCollectCount();
    }


    /**
     * Fetches one playlist off the main thread; type 1 retries a failed fetch with
     * play(mCurrentPlayMusic), and any other type retries with play(url).
     */
    private class ParseM3U8 extends Thread {
        private int type;
        private String url;

        ParseM3U8(int type, String url) {
            this.type = type;
            this.url = url;
        }

        @Override
        public void run() {
            // The request field is shared, so a still-running earlier fetch is cancelled before
            // this one starts.
            if (call != null) {
                call.cancel();
                call = null;
            }
            int ret = parsePlaylistFile(url);
            Logcat.i("zzc", "parsePlaylistFile : " + ret);
            // A parser that play() replaced or release() stopped leaves the player alone.
            if (mParseM3U8 != this)
                return;
            // Nothing playable: the state becomes 2 so play() accepts the next call, and playback
            // moves on unless the current track is last. For example, with 4 entries and the
            // current one at index 3, 3 > 3 is false, so only the error is reported.
            if (ret == 0) {
                mPrepareDone.set(2);
                failedNum = 0;
                if (mDataList.size() - 1 > getIndexOfMusic(mCurrentPlayMusic)) {
                    if (!playNext())
                        callbackOnError(61128,
                                "播放资源列表失败");
                } else {
                    callbackOnError(61128,
                            "播放资源列表失败");
                }
            } else if (ret == -1) {
                mPrepareDone.set(2);
                failedNum++;
                if (failedNum >= 2) {
                    failedNum = 0;
                    if (mDataList.size() - 1 > getIndexOfMusic(mCurrentPlayMusic)) {
                        if (!playNext())
                            callbackOnError(61128,
                                    "播放资源列表失败");
                        return;
                    } else {
                        callbackOnError(61128,
                                "播放资源列表失败");
                        return;
                    }
                } else {
                    if (type == 1)
                        play(mCurrentPlayMusic);
                    else {
                        play(url);
                    }
                }
            } else {
                // A playlist entry has started loading, so the failure count restarts; onPrepared
                // later sets state 1.
                failedNum = 0;
            }
            // The field is cleared on the success path; on the retry path it already names the new
            // parser. The two early returns above leave it set.
            if (mParseM3U8 == this)
                mParseM3U8 = null;
        }
    }
}
