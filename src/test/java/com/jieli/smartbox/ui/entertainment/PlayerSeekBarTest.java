/*
 * Opens the player screen while the phone's first song plays, drags the seek bar from its middle
 * to beyond its right edge, and checks that the seek stops at the song's end rather than running
 * past it.
 */
package com.jieli.smartbox.ui.entertainment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jieli.smartbox.AppTestBase;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.GenericActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The player screen's seek bar, the phone's first song playing. */
public class PlayerSeekBarTest extends AppTestBase {

    @Test
    public void aDragReleasedPastTheRightEdgeStopsAtTheSongsEnd() {
        playPhoneSong();
        // The extra "fragment_tag" names the fragment GenericActivity shows, so the one activity
        // class serves as the player screen here.
        GenericActivity screen = Robolectric.buildActivity(GenericActivity.class, new Intent(app, GenericActivity.class)
                .putExtra("fragment_tag", "MusicDetailFragment")).setup().get();
        advance(20);
        View bar = screen.findViewById(R.id.music_seek_bar);
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp. With a bar 500 px wide, the finger goes down at x 250
        // and lifts at x 600, 100 px past the right edge.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() * 1.2f, 1, 0));
        // Passes only when the two time labels read the same text after the release, so the
        // position label must have reached the length label.
        assertEquals(((TextView) screen.findViewById(R.id.tv_music_end_position)).getText().toString(),
                ((TextView) screen.findViewById(R.id.tv_music_start_position)).getText().toString());
    }
}
