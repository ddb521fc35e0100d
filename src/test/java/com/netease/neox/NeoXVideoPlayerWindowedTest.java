/*
 * Tests NeoXVideoPlayerWindowed with a native library and a ShadowMediaPlayer. The engine log is
 * redirected into a temp file, so the lines the native side writes for touches can be read back.
 * The player's window is a Dialog read from the private m_dialog field. Its content view's layout
 * size shows how a scale mode and a rotation fit the video into the window set by
 * setVideoPlayerSize. open is the precondition for playing and for touches to be reported.
 */
package com.netease.neox;

import static android.os.Looper.getMainLooper;
import static com.netease.neox.NeoXVideoPlayerWindowed.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NeoXVideoPlayerWindowedTest {
    private static final String VIDEO = "/sdcard/intro.mp4";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File log;
    private NeoXVideoPlayerWindowed player;
    private Dialog dialog;

    @Before
    public void setUp() {
        // The library path comes from the "neox.native.lib" system property; if it is unset, setUp
        // fails here.
        System.load(System.getProperty("neox.native.lib"));
        log = new File(tmp.getRoot(), "engine.log");
        // Set before the player is created; the touch test later reads this file line by line.
        System.setProperty("neox.engine.log", log.getPath());
        player = new NeoXVideoPlayerWindowed(Robolectric.buildActivity(Activity.class).setup().get());
        dialog = ReflectionHelpers.getField(player, "m_dialog");
        // A 5000 ms duration with no preparation delay, registered so the shadow player accepts
        // the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    private void open() {
        // 42 is the handle that later appears in the engine log lines.
        assertTrue(player.openVideo(42, VIDEO));
        shadowOf(getMainLooper()).idle();
        // the device's decoder reports a 640x480 video
        ReflectionHelpers.setField(shadowOf(player.m_player), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(player.m_player), "videoHeight", 480);
        player.onVideoSizeChanged(player.m_player, 640, 480);
    }

    /**
     * Returns the layout width, the layout height and the rotation of the dialog content's first
     * child, after idling so the change has been applied.
     */
    private int[] viewSize(int scaleMode) {
        player.setScaleMode(scaleMode);
        shadowOf(getMainLooper()).idle();
        View view = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return new int[] {view.getLayoutParams().width, view.getLayoutParams().height, (int) view.getRotation()};
    }

    @Test
    public void openedVideoPlaysInTheWindowSizedByScaleModeAndRotation() {
        assertFalse(dialog.isShowing());
        open();
        assertTrue(player.m_player.isPlaying());
        assertTrue(dialog.isShowing());
        player.setVideoPlayerSize(100, 50, 1920, 1080);
        // The window is 1920x1080 and the video is 4:3. Show-all fits the height, 1080 * 4/3 =
        // 1440 wide. No-border fills the width, 1920 * 3/4 = 1440 high. No-scale keeps 640x480,
        // while exact-fit and the unknown mode 7 give -1, -1.
        assertArrayEquals(new int[] {1440, 1080, 0}, viewSize(SM_SHOW_ALL));
        assertArrayEquals(new int[] {1920, 1440, 0}, viewSize(SM_NO_BORDER));
        assertArrayEquals(new int[] {640, 480, 0}, viewSize(SM_NO_SCALE));
        assertArrayEquals(new int[] {-1, -1, 0}, viewSize(SM_EXACT_FIT));
        assertArrayEquals(new int[] {-1, -1, 0}, viewSize(7));
        player.setRotation(Surface.ROTATION_90);
        // Rotated 90 degrees, the 1080 px side limits the width, so the height is 1080 * 3/4 =
        // 810.
        assertArrayEquals(new int[] {1080, 810, 90}, viewSize(SM_SHOW_ALL));
    }

    @Test
    public void touchesReachTheEngineWithTheHandleWhileAVideoIsOpen() throws Exception {
        View decor = dialog.getWindow().getDecorView();
        // A touch before any video is open leaves nothing in the log.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        open();
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 9, 5, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 900, 5, 0));
        player.destroy();
        shadowOf(getMainLooper()).idle();
        player.onTouch(decor, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The down and the move give a single touch_inside line and the outside event gives
        // touch_outside, both with handle 42. The touch after destroy adds nothing.
        assertEquals(Arrays.asList("touch_inside 42", "touch_outside 42"), Files.readAllLines(log.toPath()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void windowTakesTheGivenRectangleOrTheWholeScreen() {
        View screen = player.m_context.getWindow().getDecorView();
        // The default window is the whole decor view.
        Rect full = new Rect(0, 0, screen.getWidth(), screen.getHeight());
        assertTrue(player.isVideoPlayerFullScreen());
        assertEquals(full, player.getVideoPlayerSize());
        player.setVideoPlayerSize(10, 20, 300, 200);
        assertFalse(player.isVideoPlayerFullScreen());
        assertEquals(new Rect(10, 20, 310, 220), player.getVideoPlayerSize());
        // A width of -1 puts the left edge at 0 and the right edge at full width, while y and the
        // height are kept.
        player.setVideoPlayerSize(10, 20, -1, 200);
        assertEquals(new Rect(0, 20, full.right, 220), player.getVideoPlayerSize());
        player.requestVideoPlayerFullScreen();
        assertTrue(player.isVideoPlayerFullScreen());
        player.show(true);
        assertTrue(dialog.isShowing());
        player.show(false);
        assertFalse(dialog.isShowing());
    }
}
