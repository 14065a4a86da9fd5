/*
 * Plays a mono VR video whose URL comes in the "message" intent extra, and keeps the playback
 * position of each URL in a PlayHistory record. handleIntent starts a background VideoLoaderTask
 * that loads or creates the record, stores its position in playAt and starts loading the video.
 * When the load succeeds, the event listener seeks to playAt, switches recording on and starts
 * playback. Each new frame then moves the seek bar and, through changePosition, saves the
 * position. A tap shows the control overlay, which fades out two seconds after the last
 * interaction. The volatile fields are written by the loader task and read by callbacks on the UI
 * thread.
 */
package cn.garretix.doudou.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.garretix.doudou.R;
import cn.garretix.doudou.bean.PlayHistory;

import com.google.vr.sdk.widgets.video.MyVrVideoView;
import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.io.IOException;

public class VrActivity extends Activity {
    private static final String TAG = "VrActivity";

    private static final String STATE_PROGRESS_TIME = "progressTime";
    private static final String STATE_VIDEO_DURATION = "videoDuration";

    private RelativeLayout controllerView;
    private ImageView loadingView;
    private SeekBar seekBar;
    private ImageButton volumeToggle;
    private MyVrVideoView videoView;
    private boolean isMuted = false;
    /**
     * Swapped for each newly loaded URL by the loader task; changePosition writes the current
     * position into it.
     */
    private volatile PlayHistory history;
    /**
     * Stays false while a video loads and becomes true only after the restore seek, so frame
     * positions reported during that time cannot overwrite the saved position.
     */
    private volatile boolean recording = false;
    /**
     * The position to resume from, read from the history record before loading and used once, in
     * onLoadSuccess.
     */
    private volatile long playAt = 0;

    /**
     * Set by the loader task; handleIntent skips reloading when a new intent carries this same
     * URL.
     */
    private volatile String lastUrl = null;
    private VideoLoaderTask videoLoaderTask = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fades the overlay out only if it is showing, and sets it to GONE when the fade ends so it
     * stops taking touches.
     */
    private final Runnable autoHideController = new Runnable() {
        @Override
        public void run() {
            if(controllerView.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(VrActivity.this, R.anim.alpha_zoom_in);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        controllerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                controllerView.startAnimation(anim);
            }
        }
    };

    /**
     * Restarts the two-second countdown instead of adding a second one. For example, a touch at 0
     * s and another at 1.5 s hide the overlay at 3.5 s.
     */
    private void hideController(){
        handler.removeCallbacks(autoHideController);
        handler.postDelayed(autoHideController, 2000);
    }

    /**
     * The controller is made visible as the fade-in starts, since a GONE view runs no animation.
     * The auto-hide countdown starts when the fade-in finishes.
     */
    private void showController(){
        if(controllerView.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_zoom_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideController();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // A pending hide would find the controller already visible and cut the fade-in short.
            handler.removeCallbacks(autoHideController);
            controllerView.setVisibility(View.VISIBLE);
            controllerView.startAnimation(anim);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr);
        controllerView = (RelativeLayout) findViewById(R.id.controller);
        loadingView = (ImageView) findViewById(R.id.loading);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);

        volumeToggle = (ImageButton) findViewById(R.id.volume_toggle);
        videoView = (MyVrVideoView) findViewById(R.id.video_view);
        videoView.setEventListener(new ActivityEventListener());

        // Any control touch pushes the auto-hide back; muting sets the player volume to 0 and
        // unmuting sets it back to full.
        volumeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideController();
                isMuted = !isMuted;
                volumeToggle.setImageResource(isMuted ? R.drawable.ic_volume_off
                        : R.drawable.ic_volume_on);
                videoView.setVolume(isMuted ? 0.0f : 1.0f);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // onNewFrame also sets the progress, but with fromUser false, so only drags seek
                // and per-frame updates cause no seek loop.
                if(fromUser){
                    hideController();
                    // The bar's maximum is the video duration, so a progress value is used
                    // directly as a playback position.
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Starts the first auto-hide countdown, so a visible overlay fades out two seconds after
        // launch.
        hideController();
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent){
        String url = intent.getStringExtra("message");
        // Any previous load task is cancelled before a new URL starts loading; the same URL as the
        // last load causes no reload.
        if(lastUrl == null || !lastUrl.equals(url)) {
            if(videoLoaderTask != null){
                videoLoaderTask.cancel(true);
            }
            videoLoaderTask = new VideoLoaderTask();
            videoLoaderTask.execute(url);
        }
    }

    public class ActivityEventListener extends VrVideoEventListener {
        @Override
        public void onLoadSuccess() {
            hideLoading();
            // The duration becomes the seek bar range, which makes bar progress and playback
            // position the same unit.
            seekBar.setMax((int) videoView.getDuration());

            Log.d(TAG, "restore at: " + playAt);
            // Restores the saved position before recording is switched on, so the restore cannot
            // be overwritten by frames from the load.
            videoView.seekTo(playAt);
            recording = true;
            videoView.playVideo();
        }

        @Override
        public void onLoadError(String errorMessage) {
            hideLoading();
            Log.e(TAG, errorMessage);
            Toast.makeText(VrActivity.this, "Error loading video: " + errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onClick() {
            showController();
        }

        @Override
        public void onNewFrame() {
            // Runs on every rendered frame, so the bar follows playback and the history is updated
            // at frame rate while recording is on.
            seekBar.setProgress((int) videoView.getCurrentPosition());
            changePosition(videoView.getCurrentPosition());
        }

        @Override
        public void onCompletion() {
            // When a video ends it rewinds and saves position 0, so opening it again starts from
            // the beginning.
            videoView.seekTo(0);
            changePosition(0);
        }
    }

    private void showLoading() {
        // Called from the loader's background thread, so the view change is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation(AnimationUtils.loadAnimation(VrActivity.this, R.anim.loading));
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pauseRendering();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resumeRendering();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending auto-hide, which would otherwise run against a destroyed activity.
        handler.removeCallbacks(autoHideController);
        loadingView.clearAnimation();
        controllerView.clearAnimation();
        if (videoLoaderTask != null) {
            videoLoaderTask.cancel(true);
        }
        // Any current load task is cancelled before the player is shut down.
        videoView.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The duration is stored too, but onRestoreInstanceState reads back only the position.
        savedInstanceState.putLong(STATE_PROGRESS_TIME, videoView.getCurrentPosition());
        savedInstanceState.putLong(STATE_VIDEO_DURATION, videoView.getDuration());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        long progressTime = savedInstanceState.getLong(STATE_PROGRESS_TIME);
        videoView.seekTo(progressTime);
    }

    class VideoLoaderTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            showLoading();
            String url = strings[0];
            Log.d(TAG, "Load Video: " + url);

            recording = false;
            lastUrl = url;

            // A URL without a record gets a new one, saved at once, so changePosition always has a
            // record to update.
            history = PlayHistory.fetch(url);
            if(history == null){
                history = new PlayHistory(url);
                history.save();
            }
            playAt = history.getPosition();

            VrVideoView.Options options = new VrVideoView.Options();

            options.inputFormat = VrVideoView.Options.FORMAT_DEFAULT;
            // Every video is treated as a single mono image in the default input format; stereo
            // layouts are not set up here.
            options.inputType = VrVideoView.Options.TYPE_MONO;

            Uri uri = Uri.parse(url);
            try {
                videoView.loadVideo(uri, options);
            } catch (final IOException e) {
                Log.e(TAG, "Could not open video: " + e);
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VrActivity.this, "Error loading video: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                hideLoading();
            }
            return true;
        }
    }

    private void changePosition(long position){
        // Does nothing while a load is in progress and recording is off.
        if(recording){
            history.setPosition(position);
            history.update();
        }
    }
}
