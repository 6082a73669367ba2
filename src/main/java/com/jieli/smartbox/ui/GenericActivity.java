/*
 * Hosts one fragment, chosen by a string tag in the launching Intent, and a top-right icon whose
 * frame animation follows whether the shared music player is playing. onCreate reads the
 * "fragment_tag" and "bundle_data" extras, maps the tag to one of eight fragment types, hands it
 * the bundle and shows it in the generic container. onStart registers a player callback so that
 * play, pause and completion events re-sync the icon, and onStop unregisters it. A fragment can
 * take over back presses through the CustomBackPress hook. Tapping the icon opens another instance
 * of this activity showing music detail.
 */
package com.jieli.smartbox.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.base.BaseActivity;
import com.jieli.smartbox.ui.base.BaseFragment;
import com.jieli.smartbox.ui.entertainment.music.AlbumFragment;
import com.jieli.smartbox.ui.entertainment.music.AlbumListFragment;
import com.jieli.smartbox.ui.entertainment.music.LocalMusicFragment;
import com.jieli.smartbox.ui.entertainment.music.MusicDetailFragment;
import com.jieli.smartbox.ui.entertainment.music.RecommendAlbumFragment;
import com.jieli.smartbox.ui.entertainment.radio.ScheduleFragment;
import com.jieli.smartbox.ui.settings.AboutFragment;
import com.jieli.smartbox.ui.skills.SkillSubFragment;
import com.jieli.smartbox.util.Logcat;

public class GenericActivity extends BaseActivity {
    private String TAG = "GenericActivity";
    private ImageView rightIv;
    /**
     * Holds one hook at a time: a later setCustomBackPress replaces the earlier one, and passing
     * null restores the default back behaviour.
     */
    private CustomBackPress mCustomBackPress;
    private JL_MediaPlayer mJL_MusicPlayer;

    @Override
    protected void onStart() {
        // The player is fetched on every start rather than once. If it is null, no callback is
        // registered and the icon is not synced here.
        mJL_MusicPlayer = MainApplication.getApplication().getJL_MusicPlayer();
        if(mJL_MusicPlayer != null) {
            mJL_MusicPlayer.registerMusicPlayerCallback(mediaPlayerCallback);
            // Syncs right away, because the callback was unregistered while stopped and play state
            // may have changed in the meantime.
            updateCenterTvAnim();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // onStart registers again when the screen comes back.
        if(mJL_MusicPlayer != null) {
            mJL_MusicPlayer.unregisterMusicPlayerCallback(mediaPlayerCallback);
        }
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);
        setImmersiveStateBar();
        rightIv = findViewById(R.id.top_right_iv);
        // Stays hidden until updateCenterTvAnim first makes it visible.
        rightIv.setVisibility(View.GONE);
        // 默认提供Fragment
        Intent intent = getIntent();
        if (null != intent) {
            String fragmentTag = intent.getStringExtra("fragment_tag");
            Bundle bundle = intent.getBundleExtra("bundle_data");
            // A tag that matches none of the known names creates no fragment, so nothing is shown
            // unless a fragment with that tag already exists.
            switchFragmentByTag(fragmentTag, bundle);
        }
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMusicDetailFragment();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back is consumed only when a hook is set and returns true. Otherwise the activity
        // finishes with RESULT_OK.
        if (mCustomBackPress != null && mCustomBackPress.onBack()) {
            return;
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void setCustomBackPress(CustomBackPress customBackPress) {
        this.mCustomBackPress = customBackPress;
    }

    public interface CustomBackPress {
        boolean onBack();
    }

    /**
     * The View parameter lets this be used as a click handler. It behaves exactly like the system
     * back press, including the hook.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    private void switchFragmentByTag(String fragmentTag, Bundle bundle) {
        // Reuses a fragment already registered under the same tag instead of creating a second
        // one. Any such fragment must be a BaseFragment, or the cast throws.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (LocalMusicFragment.class.getSimpleName().equals(fragmentTag)) { // 本地音乐
            if (fragment == null) {
                fragment = LocalMusicFragment.newInstance();
            }
        } else if (AlbumFragment.class.getSimpleName().equals(fragmentTag)) { // 发现
            if (fragment == null) {
                fragment = AlbumFragment.newInstance();
            }
        } else if (MusicDetailFragment.class.getSimpleName().equals(fragmentTag)) { // 音乐详情
            if (fragment == null) {
                fragment = MusicDetailFragment.newInstance();
            }
        } else if (SkillSubFragment.class.getSimpleName().equals(fragmentTag)) { // 技能二级界面
            if (fragment == null) {
                fragment = SkillSubFragment.newInstance();
            }
        } else if (ScheduleFragment.class.getSimpleName().equals(fragmentTag)) { // 电台预约界面
            if (fragment == null) {
                fragment = ScheduleFragment.newInstance();
            }
        } else if (AlbumListFragment.class.getSimpleName().equals(fragmentTag)){ // 分类
            if (fragment == null){
                fragment = AlbumListFragment.newInstance();
            }
        } else if (RecommendAlbumFragment.class.getSimpleName().equals(fragmentTag)) { // 推荐的专辑
            if (fragment == null) {
                fragment = RecommendAlbumFragment.newInstance();
            }
        } else if (AboutFragment.class.getSimpleName().equals(fragmentTag)) {
            if (fragment == null) {
                fragment = AboutFragment.newInstance();
            }
        }
        // The bundle is applied to reused fragments as well, replacing whatever they held before.
        if (null != fragment) {
            // 设置参数
            if (null != bundle) {
                fragment.setBundle(bundle);
            }
            changeFragment(R.id.generic_container, fragment, fragmentTag);
        }
    }

    private void setImmersiveStateBar() {
        // On KitKat, the translucent flags let content draw behind the system bars. On Lollipop
        // and later, those flags are cleared again and a transparent status bar colour is used.
        // The layout-fullscreen flags still keep content under the status bar.
        if (getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }


    public void updateTopBar(String title) {
        TextView tvTitle = findViewById(R.id.top_bar_tv);
        // A null or empty title leaves the previous text in place. Selecting the view is what lets
        // a marquee-ellipsized TextView scroll.
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setSelected(true);
            tvTitle.setText(title);
        }
    }


    public void updateCenterTvAnim() {
        boolean isOpen = false;
        // Playing is only assumed when a player exists and reports playing. A null player
        // therefore stops the animation.
        if(null != mJL_MusicPlayer && mJL_MusicPlayer.isPlaying()) {
            isOpen = true;
        }
        if(null != rightIv) {
            // Showing the icon is a side effect of the first sync. Nothing here hides it again.
            if(rightIv.getVisibility() != View.VISIBLE) {
                rightIv.setVisibility(View.VISIBLE);
            }
            try{
                // The cast throws if the image's drawable is not an AnimationDrawable. The catch
                // below keeps that from escaping, leaving the icon visible but static.
                AnimationDrawable animationDrawable = (AnimationDrawable) rightIv.getDrawable();
                if(null != animationDrawable){
                    if(isOpen){
                        animationDrawable.start();
                    }else{
                        animationDrawable.stop();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Each event re-reads isPlaying instead of trusting the event type, so the icon matches the
     * player's own state.
     */
    private JL_MediaPlayerCallback mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicPlay() {
            Logcat.i(TAG, "play music. zzz");
            updateCenterTvAnim();
            super.onMusicPlay();
        }

        @Override
        public void onMusicPause() {
            Logcat.i(TAG, "pause music >> ooo");
            updateCenterTvAnim();
            super.onMusicPause();
        }

        @Override
        public void onMusicCompletion() {
            updateCenterTvAnim();
            super.onMusicCompletion();
        }
    };

    private void toMusicDetailFragment(){
        // Starts a new instance of this activity on top rather than swapping the fragment here. No
        // bundle is passed, and back returns to the current screen.
        Intent intent = new Intent(this, GenericActivity.class);
        intent.putExtra("fragment_tag", MusicDetailFragment.class.getSimpleName());
        startActivity(intent);
    }
}
