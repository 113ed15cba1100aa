/*
 * Extends SDLActivity with a second-screen presentation and a setup step for the app's game
 * folder. prepareGameDir runs before the superclass onCreate. The presentation follows the
 * resume/pause cycle: onResume asks native code whether dual-screen mode is on and, if so,
 * showDualScreen creates it, while onPause and onDestroy tear it down. mDualScreen is read and
 * written only inside runnables posted to the UI thread, which keeps show and hide from racing.
 */
package org.calrerix;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

import java.io.File;

import org.libsdl.app.SDLActivity;

/**
 * Main Activity for Mega Man Legends.
 * Extends SDLActivity and adds dual-screen support via Presentation API.
 */
public class MmlActivity extends SDLActivity {

    private static final String TAG = "MmlActivity";

    private DualScreenPresentation mDualScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Prepare the game directory before SDL starts.
        prepareGameDir();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Show dual-screen presentation if dual-screen mode is enabled
        // and an external display is connected.
        if (nativeIsDualScreenEnabled()) {
            showDualScreen();
        }
    }

    @Override
    protected void onPause() {
        // Hiding here means the presentation never outlives the foreground period; the next
        // onResume builds a fresh one.
        hideDualScreen();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hideDualScreen();
        super.onDestroy();
    }

    // ── Dual-screen helpers ──────────────────────────────────────────────────

    /** Returns whether a display other than the default one is present. */
    public boolean hasSecondaryDisplay() {
        return getSecondaryDisplay() != null;
    }

    /** Returns the first display other than the default one, or null. */
    public Display getSecondaryDisplay() {
        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        if (dm == null) return null;
        // Returns the first non-default display in the order DisplayManager lists them, so with
        // several external displays the choice depends on that order.
        for (Display d : dm.getDisplays()) {
            if (d.getDisplayId() != Display.DEFAULT_DISPLAY) {
                return d;
            }
        }
        return null;
    }

    /** Create and show the dual-screen Presentation on the UI thread. Safe to call from any thread. */
    public void showDualScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This check makes repeated calls idempotent: a presentation that is already
                    // showing is kept rather than replaced.
                    if (mDualScreen != null) return;
                    Display disp = getSecondaryDisplay();
                    if (disp == null) return;
                    mDualScreen = new DualScreenPresentation(MmlActivity.this, disp);
                    mDualScreen.show();
                } catch (Exception e) {
                    Log.w(TAG, "showDualScreen failed", e);
                    // Clearing the field after a failed show lets a later resume try again instead
                    // of being blocked by the null check above.
                    mDualScreen = null;
                }
            }
        });
    }

    /** Dismiss the dual-screen Presentation on the UI thread. Safe to call from any thread. */
    public void hideDualScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDualScreen != null) {
                    try { mDualScreen.dismiss(); }
                    catch (Exception e) { Log.w(TAG, "hideDualScreen failed", e); }
                    // The field is cleared even if dismiss throws, so a failed dismiss cannot stop
                    // the next show.
                    mDualScreen = null;
                }
            }
        });
    }

    // ── Game directory preparation ───────────────────────────────────────────

    /**
     * Create the "game" directory inside the files dir and remove the
     * legacy menu-music.wav from it if present.
     */
    private void prepareGameDir() {
        File gameDir = new File(getFilesDir(), "game");
        if (!gameDir.exists()) {
            if (!gameDir.mkdirs()) {
                Log.e(TAG, "prepareGameDir: cannot create " + gameDir);
                return;
            }
        }

        // Remove the legacy menu-music.wav if it is still present.
        File legacyMusic = new File(gameDir, "menu-music.wav");
        if (legacyMusic.exists() && legacyMusic.delete()) {
            Log.i(TAG, "prepareGameDir: removed legacy menu-music.wav");
        }
    }

    private native boolean nativeIsDualScreenEnabled();
}
