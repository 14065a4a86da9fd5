/*
 * Common base for the VR widgets. Construction runs init, which measures the display and asks the
 * subclass for a renderer by calling createRenderer. pauseRendering, resumeRendering and shutdown
 * pass straight to that renderer. Touch events go through a GestureDetector, which turns a single
 * tap into a call on the current event listener.
 */
package com.google.vr.sdk.widgets.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Base of the VR widgets: builds the renderer once from the display's metrics, forwards the
 * rendering lifecycle to it and reports a tap to the event listener.
 */
public abstract class MyVrWidgetView extends FrameLayout {
    /**
     * Converts the display's dots per inch into metres per pixel.
     */
    private static final float METERS_PER_INCH = 0.0254f;

    private VrWidgetRenderer renderer;
    /**
     * Starts as a plain listener, so a tap before setEventListener is called still has a receiver.
     */
    private VrEventListener eventListener = new VrEventListener();
    private GestureDetector gestureDetector;

    public MyVrWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init calls createRenderer from the constructor, before the subclass's own fields are
        // initialised. A subclass's createRenderer must not rely on those fields.
        init(context);
    }

    public MyVrWidgetView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Events queued by the renderer are posted to the main looper, so they run on the UI
        // thread.
        VrWidgetRenderer.GLThreadScheduler scheduler = new VrWidgetRenderer.GLThreadScheduler() {
            @Override
            public void queueEvent(Runnable event) {
                handler.post(event);
            }
        };
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // At an xdpi of 400, one pixel is 0.0254 / 400 = 0.0000635 m. The rotation is read once
        // here and is not updated if the display later turns.
        renderer = createRenderer(context, scheduler, METERS_PER_INCH / metrics.xdpi,
                METERS_PER_INCH / metrics.ydpi, rotation);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the detector receive the rest of the gesture, and
                // it needs that to report onSingleTapUp.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                eventListener.onClick();
                return true;
            }
        });
    }

    protected abstract VrWidgetRenderer createRenderer(Context context,
            VrWidgetRenderer.GLThreadScheduler scheduler, float xMetersPerPixel,
            float yMetersPerPixel, int screenRotation);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A gesture the detector consumes does not reach the FrameLayout's own handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setEventListener(VrEventListener listener) {
        this.eventListener = listener;
    }

    public void pauseRendering() {
        renderer.onPause();
    }

    public void resumeRendering() {
        renderer.onResume();
    }

    public void shutdown() {
        renderer.shutdown();
    }
}
