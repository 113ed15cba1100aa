/*
 * Robolectric tests that start MmlActivity from the package's launch intent and check what a
 * launch does to the game folder, how a DualScreenPresentation on an added display follows the
 * pause and resume lifecycle, how showDualScreen and hideDualScreen called from other threads take
 * effect only once the main looper runs, and which surface and touch events get logged under the
 * MmlNative tag. The helpers launch, showing and nativeLog are shared by the tests, and the
 * mml.dualScreen system property switches the dual-screen mode.
 */
package org.calrerix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class MmlActivityTest {

    /**
     * System properties are JVM-wide and outlive a test, so clearing the flag keeps one test's
     * dual-screen setting from leaking into the next.
     */
    @After
    public void dualScreenOff() {
        System.clearProperty("mml.dualScreen");
    }

    /** Starts the activity the way the launcher does: from the manifest's MAIN/LAUNCHER intent. */
    private static ActivityController<MmlActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MmlActivity> controller = Robolectric.buildActivity(MmlActivity.class, intent).setup();
        // setup() runs create, start and resume; idling the main looper then runs any work posted
        // meanwhile, so callers see the settled state, for example an already shown presentation.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static DualScreenPresentation showing() {
        // The cast fails if the newest dialog is of another type, and the call fails on null if no
        // dialog was shown.
        DualScreenPresentation presentation = (DualScreenPresentation) ShadowDialog.getLatestDialog();
        assertTrue(presentation.isShowing());
        return presentation;
    }

    private static List<String> nativeLog() {
        List<String> messages = new ArrayList<>();
        // Messages keep their logging order, which the exact list comparison in the last test
        // relies on.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MmlNative")) messages.add(item.msg);
        return messages;
    }

    @Test
    public void launchPreparesGameFolder() throws Exception {
        File game = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game");
        // mkdirs returns true only if it created the folder, so the launch below finds an existing
        // folder with these two files.
        assertTrue(game.mkdirs());
        File wav = new File(game, "menu-music.wav");
        File save = new File(game, "save.dat");
        Files.write(wav.toPath(), new byte[] {1});
        Files.write(save.toPath(), new byte[] {2});

        assertTrue(launch().get().isResumed());
        // At launch the wav file is removed while save.dat is kept.
        assertFalse(wav.exists());
        assertTrue(save.exists());
    }

    @Test
    public void launchMakesMissingGameFolder() {
        launch();
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "game").isDirectory());
    }

    @Test
    public void secondScreenFollowsLifecycle() {
        int id = ShadowDisplayManager.addDisplay("w640dp-h480dp");
        System.setProperty("mml.dualScreen", "true");
        ActivityController<MmlActivity> controller = launch();
        DualScreenPresentation first = showing();
        // The presentation must land on the display added above, whose id is returned by
        // addDisplay.
        assertEquals(id, first.getDisplay().getDisplayId());

        controller.pause();
        assertFalse(first.isShowing());
        controller.resume();
        // Resuming builds a fresh presentation rather than reshowing the one dismissed on pause.
        DualScreenPresentation second = showing();
        assertNotSame(first, second);

        controller.pause().stop().destroy();
        assertFalse(second.isShowing());
    }

    @Test
    public void noSecondScreenWhenModeOffOrNoDisplay() {
        // Both conditions are needed: first the mode is on with no extra display, then a display
        // exists with the mode off.
        System.setProperty("mml.dualScreen", "true");
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        ShadowDisplayManager.addDisplay("w640dp-h480dp");
        System.clearProperty("mml.dualScreen");
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void nativeCallsTakeEffectOnUiThread() throws Exception {
        MmlActivity activity = launch().get();
        assertNull(activity.getSecondaryDisplay());
        int id = ShadowDisplayManager.addDisplay("w640dp-h480dp");
        // The display is looked up on each call, so one added after launch is found.
        assertEquals(id, activity.getSecondaryDisplay().getDisplayId());

        Thread show = new Thread(activity::showDualScreen);
        show.start();
        show.join();
        // A call from another thread only posts work, so nothing shows until the main looper is
        // idled.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        DualScreenPresentation presentation = showing();

        // Calling again while a presentation is showing keeps the same instance.
        activity.showDualScreen();
        assertSame(presentation, showing());

        Thread hide = new Thread(activity::hideDualScreen);
        hide.start();
        hide.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(presentation.isShowing());
    }

    @Test
    public void surfaceAndTouchDownReachNativeCode() {
        ShadowDisplayManager.addDisplay("w640dp-h480dp");
        System.setProperty("mml.dualScreen", "true");
        launch();
        ViewGroup content = showing().findViewById(android.R.id.content);
        // The presentation's content root holds the SurfaceView as its first child.
        SurfaceView view = (SurfaceView) content.getChildAt(0);

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Each registered callback gets created, changed to 640x480, then destroyed, so all three
        // reach the logging code in order.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 480);
            callback.surfaceDestroyed(holder);
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        // The move is consumed, yet the expected log holds a single touch entry for the down at
        // 12,34 and none for the move.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50f, 60f, 0)));

        assertEquals(Arrays.asList("surfaceCreated (no surface)", "surfaceChanged 640x480", "surfaceDestroyed",
                "touch 12.0,34.0 in " + view.getWidth() + "x" + view.getHeight()), nativeLog());
    }
}
