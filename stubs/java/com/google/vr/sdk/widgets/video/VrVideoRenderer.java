// Stand-in for the VR video renderer: draws nothing; gates frame reports and stops the player.
package com.google.vr.sdk.widgets.video;

import android.content.Context;

import com.google.vr.sdk.widgets.common.VrWidgetRenderer;

public class VrVideoRenderer extends VrWidgetRenderer {
    private final VrVideoPlayerInternal player;
    private VrVideoView.Options metadata;

    public VrVideoRenderer(VrVideoPlayerInternal player, Context context, GLThreadScheduler scheduler,
                           float xMetersPerPixel, float yMetersPerPixel, int screenRotation) {
        super(scheduler);
        this.player = player;
    }

    /** The sphere layout (format, mono/stereo) of the opened media, taken on the renderer thread. */
    public void setSphericalMetadata(final VrVideoView.Options metadata) {
        scheduler.queueEvent(new Runnable() {
            @Override
            public void run() {
                VrVideoRenderer.this.metadata = metadata;
            }
        });
    }

    @Override
    public void onPause() {
        player.drawing = false;
    }

    @Override
    public void onResume() {
        player.drawing = true;
    }

    @Override
    public void shutdown() {
        player.release();
    }
}
