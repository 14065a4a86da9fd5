// Stand-in for the VR widget renderer base: draws nothing; lifecycle hooks for its widget view.
package com.google.vr.sdk.widgets.common;

public abstract class VrWidgetRenderer {
    /** Runs work on the renderer's thread; the stand-in's renderer thread is the main looper. */
    public interface GLThreadScheduler {
        void queueEvent(Runnable event);
    }

    protected final GLThreadScheduler scheduler;

    protected VrWidgetRenderer(GLThreadScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public abstract void onPause();

    public abstract void onResume();

    public abstract void shutdown();
}
