/*
 * Shows a SurfaceView on the display passed to the constructor and relays its surface lifecycle
 * and touch-down positions to native methods. onCreate builds the view, attaches a touch listener
 * and a SurfaceHolder callback, then makes the view the content. The native side therefore gets
 * the Surface first, then its size, and finally a teardown notice. Touches arrive on the UI thread
 * separately from those surface calls.
 */
package org.calrerix;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * Presentation shown on the external (secondary) display.
 * Hosts a SurfaceView and forwards Surface lifecycle + touch-down events
 * to native code.
 */
public class DualScreenPresentation extends Presentation {

    private SurfaceView mSurfaceView;

    public DualScreenPresentation(Context context, Display display) {
        super(context, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep this presentation window from taking input focus.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        mSurfaceView = new SurfaceView(getContext());
        // The listener returns true for every action, so the view consumes move, up and cancel
        // events as well, but only the press reaches native code; a drag therefore reports a
        // single point.
        mSurfaceView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touch coordinates are local to this view; send them
                // together with the view's dimensions.
                nativeTouchEvent(event.getX(), event.getY(),
                        v.getWidth(), v.getHeight());
            }
            return true;
        });

        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                nativeSurfaceCreated(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Only the new size is passed on; the pixel format argument is dropped.
                nativeSurfaceChanged(width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                nativeSurfaceDestroyed();
            }
        });

        setContentView(mSurfaceView);
    }

    private native void nativeSurfaceCreated(Surface surface);
    private native void nativeSurfaceChanged(int width, int height);
    private native void nativeSurfaceDestroyed();
    private native void nativeTouchEvent(float touchX, float touchY,
                                         int surfaceWidth, int surfaceHeight);
}
