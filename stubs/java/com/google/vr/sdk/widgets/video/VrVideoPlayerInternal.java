// Stand-in for the VR video player: reads the media to size it and runs a playback clock, no decoding.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class VrVideoPlayerInternal {
    /** Nominal media byte rate (2 Mbit/s): duration in ms = media byte length * 1000 / this. */
    static final long BYTES_PER_SECOND = 250000;
    static final long TICK_MS = 40;

    public interface VideoTexturesListener {
        void onVideoTexturesReady();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Player player = new Player();
    private VrVideoEventListener eventListener = new VrVideoEventListener();
    private VideoTexturesListener texturesListener;
    private VrVideoView.Options metadata;
    /** Frames are reported through onNewFrame only while the renderer draws. */
    boolean drawing = true;

    public VrVideoPlayerInternal(Context context) {
        this.context = context;
    }

    /** Called on a background thread: reads the whole media, then reports success on the main looper. */
    public void openUri(Uri[] uris, VrVideoView.Options options) throws IOException {
        Uri uri = uris[0];
        String scheme = uri.getScheme();
        InputStream in;
        if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(uri.getPath());
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            in = new URL(uri.toString()).openStream();
        } else if ("content".equals(scheme)) {
            in = context.getContentResolver().openInputStream(uri);
        } else {
            throw new IOException("Unsupported uri: " + uri);
        }
        opened(in, options);
    }

    public void openAsset(String[] fileNames, VrVideoView.Options options) throws IOException {
        opened(context.getAssets().open(fileNames[0]), options);
    }

    private void opened(InputStream in, final VrVideoView.Options options) throws IOException {
        long bytes = 0;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes += n;
            }
        } finally {
            in.close();
        }
        // Unlike a real player, which takes the duration from the media itself, this stub
        // estimates it from the byte count at the nominal rate: 5,000,000 bytes gives 5,000,000 *
        // 1000 / 250000 = 20,000 ms, and no frame is decoded.
        final long duration = bytes * 1000 / BYTES_PER_SECOND;
        handler.post(new Runnable() {
            @Override
            public void run() {
                metadata = options;
                player.load(duration);
                texturesListener.onVideoTexturesReady();
                eventListener.onLoadSuccess();
            }
        });
    }

    public void setEventListener(VrVideoEventListener listener) {
        this.eventListener = listener;
    }

    public void setVideoTexturesListener(VideoTexturesListener listener) {
        this.texturesListener = listener;
    }

    public VrVideoView.Options getMetadata() {
        return metadata;
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    /**
     * The player handed out is only this clock: it tracks position, duration and volume, and a
     * volume set through it plays no sound, unlike a real media player.
     */
    public Player getExoPlayer() {
        return player;
    }

    /** Stops the clock and drops pending load reports. */
    void release() {
        player.playWhenReady = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** The playback clock; all of it runs on the main looper. */
    public class Player {
        private long duration = -1;
        private long position;
        private long lastTick;
        private boolean playWhenReady;
        private float volume = 1f;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                position = Math.min(duration, position + now - lastTick);
                lastTick = now;
                if (drawing) {
                    eventListener.onNewFrame();
                }
                if (position >= duration) {
                    playWhenReady = false;
                    eventListener.onCompletion();
                } else {
                    handler.postDelayed(this, TICK_MS);
                }
            }
        };

        void load(long duration) {
            handler.removeCallbacks(tick);
            this.duration = duration;
            position = 0;
            playWhenReady = false;
        }

        public void setPlayWhenReady(boolean play) {
            if (play == playWhenReady) {
                return;
            }
            playWhenReady = play;
            handler.removeCallbacks(tick);
            if (play && duration >= 0) {
                lastTick = SystemClock.uptimeMillis();
                handler.postDelayed(tick, TICK_MS);
            }
        }

        public void seekTo(long positionMs) {
            position = Math.max(0, Math.min(positionMs, duration));
            lastTick = SystemClock.uptimeMillis();
        }

        public long getDuration() {
            return duration;
        }

        public long getCurrentPosition() {
            return position;
        }

        public void setVolume(float volume) {
            this.volume = volume;
        }

        public float getVolume() {
            return volume;
        }
    }
}
