package com.jieli.audio.media_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.jieli.audio.base.Logcat;

/**
 * Receives the media-button broadcasts (headset keys) and hands each key to the player's
 * MediaSessionCompat.Callback set by JL_MediaPlayer.
 */
public class ActionBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "ActionBroadcastReceiver";
    private static MediaSessionCompat.Callback mCallback;

    public static void setCallback(MediaSessionCompat.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mCallback == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A key press comes as DOWN then UP: act once, on DOWN.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        Logcat.i(TAG, "media button: " + event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                mCallback.onPlay();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                mCallback.onPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                mCallback.onSkipToNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                mCallback.onSkipToPrevious();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // the callback was set by the player, so the player exists: toggle on its state
                if (JL_MediaPlayer.instantiate(context).isPlaying()) {
                    mCallback.onPause();
                } else {
                    mCallback.onPlay();
                }
                break;
            default:
                break;
        }
    }
}
