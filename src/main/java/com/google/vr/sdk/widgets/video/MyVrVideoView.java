/*
 * Video view for the VR widget that builds its own renderer and video player and exposes playback
 * controls on top of them. createRenderer creates the player and renderer and links them, so the
 * renderer receives the video's spherical metadata once textures are ready. The load, play, pause,
 * seek, duration, position, volume and listener methods all use videoPlayer. videoPlayer is set
 * only in createRenderer, so that method must run first.
 */
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.google.vr.sdk.widgets.common.MyVrWidgetView;
import com.google.vr.sdk.widgets.common.VrWidgetRenderer;

import java.io.IOException;

public class MyVrVideoView extends MyVrWidgetView {
    private VrVideoRenderer renderer;
    private VrVideoPlayerInternal videoPlayer;

    public MyVrVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyVrVideoView(Context context) {
        super(context);
    }

    @Override
    protected VrVideoRenderer createRenderer(Context context, VrWidgetRenderer.GLThreadScheduler scheduler, float xMetersPerPixel, float yMetersPerPixel, int screenRotation) {
        this.videoPlayer = new VrVideoPlayerInternal(context);
        this.renderer = new VrVideoRenderer(this.videoPlayer, this.getContext(), scheduler, xMetersPerPixel, yMetersPerPixel, screenRotation);
        this.videoPlayer.setVideoTexturesListener(new VrVideoPlayerInternal.VideoTexturesListener() {
            public void onVideoTexturesReady() {
                // Passes the player's spherical metadata to the renderer each time the video
                // textures become ready.
                MyVrVideoView.this.renderer.setSphericalMetadata(MyVrVideoView.this.videoPlayer.getMetadata());
            }
        });
        return this.renderer;
    }

    public void pauseRendering() {
        super.pauseRendering();
        // Pausing rendering also stops playback, by clearing play-when-ready.
        this.pauseVideo();
    }

    public void loadVideo(Uri uri, VrVideoView.Options videoOptions) throws IOException {
        this.videoPlayer.openUri(new Uri[]{uri}, videoOptions);
    }

    public void loadVideoFromAsset(String fileName, VrVideoView.Options videoOptions) throws IOException {
        this.videoPlayer.openAsset(new String[]{fileName}, videoOptions);
    }

    public void setEventListener(VrVideoEventListener listener) {
        super.setEventListener(listener);
        // Registers the listener on both the base widget and the player, so both can report events
        // to it.
        this.videoPlayer.setEventListener(listener);
    }

    public void playVideo() {
        // Each ExoPlayer access locks on the player object, so these calls run one at a time with
        // any other code that locks on it.
        synchronized(this.videoPlayer) {
            this.videoPlayer.getExoPlayer().setPlayWhenReady(true);
        }
    }

    public void pauseVideo() {
        synchronized(this.videoPlayer) {
            this.videoPlayer.getExoPlayer().setPlayWhenReady(false);
        }
    }

    public void seekTo(long positionMs) {
        synchronized(this.videoPlayer) {
            this.videoPlayer.getExoPlayer().seekTo(positionMs);
        }
    }

    public long getDuration() {
        synchronized(this.videoPlayer) {
            return this.videoPlayer.getExoPlayer().getDuration();
        }
    }

    public long getCurrentPosition() {
        synchronized(this.videoPlayer) {
            return this.videoPlayer.getExoPlayer().getCurrentPosition();
        }
    }

    /**
     * 音量控制
     * @param dev 音量
     */
    public void setVolume(float dev){
        this.videoPlayer.setVolume(dev);
    }
}
