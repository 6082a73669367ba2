package com.jieli.audio.media_player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Keeps the player in a service so music goes on without a screen. Binding hands back the player
 * singleton (JL_MediaPlayer.instantiate(Context, OnMusicPlayerInstListener)).
 */
public class JL_MediaPlayerService extends Service {
    private final IBinder mBinder = new LocalBinder();
    private JL_MediaPlayer mJL_MediaPlayer;

    public class LocalBinder extends Binder {
        public JL_MediaPlayer getService() {
            return mJL_MediaPlayer;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mJL_MediaPlayer = JL_MediaPlayer.instantiate(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
