/*
 * Exercises engine-side classes under Robolectric in one run: the native library,
 * PluginCrashHunter, a windowed video player and the map view's touch handling. The log and
 * crash-upload paths are set as system properties before System.load and before the plug-in
 * starts. The library path is read from the neox.native.lib property, which has to be set when the
 * run starts. Later steps read those files back: the engine log after the touch events, and the
 * upload folder after an exception thrown on another thread.
 */
package com.netease.neox;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Plays the engine's part: loads its native side, starts the crash plug-in, opens a video, works the map. */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    @Test
    public void run() throws Exception {
        // A new temporary directory on each run, so the log and the upload folder start empty.
        File dir = Files.createTempDirectory("neox-engine").toFile();
        File log = new File(dir, "engine.log");
        File upload = new File(dir, "upload");
        // Both properties are set before System.load and before PluginCrashHunter is created, so
        // anything reading them at start sees these paths.
        System.setProperty("neox.engine.log", log.getPath());
        System.setProperty("crashhunter.upload.dir", upload.getPath());
        System.load(System.getProperty("neox.native.lib"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PluginCrashHunter crashHunter = new PluginCrashHunter();
        // A null Bundle, as on a first start.
        crashHunter.onCreate(activity, null);
        crashHunter.setGameVersion("1.0.0");
        System.out.println("plug-in " + crashHunter.getName() + ": project " + crashHunter.getParam("project")
                + ", appkey " + crashHunter.getParam("appkey") + ", device " + crashHunter.getDeviceInfo("model"));

        // the device knows this video: 3 s long, prepared at once
        String video = "/sdcard/neox/intro.mp4";
        // The media info has to be registered for this exact path before openVideo, or
        // ShadowMediaPlayer has nothing to play for that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        NeoXVideoPlayerWindowed player = new NeoXVideoPlayerWindowed(activity);
        player.openVideo(1001, video);
        // Sizing happens before the idle, so that single idle runs whatever openVideo and this
        // call posted to the main looper.
        player.setVideoPlayerSize(20, 40, 200, 150);
        shadowOf(getMainLooper()).idle();
        System.out.println("video playing " + player.m_player.isPlaying() + " in " + player.getVideoPlayerSize()
                + ", full screen " + player.isVideoPlayerFullScreen());
        // m_dialog is private, so it is read by reflection, and the touches are sent to that
        // dialog window's decor view.
        View window = ReflectionHelpers.<Dialog>getField(player, "m_dialog").getWindow().getDecorView();
        // A DOWN inside at 50,50, then an OUTSIDE at 300,300, both stamped at time 0; their effect
        // is read from the engine log printed below.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 300, 300, 0));
        System.out.println("engine log: " + Files.readAllLines(log.toPath()));

        NXMapViewContainer map = new NXMapViewContainer(activity, GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        System.out.println("map at " + Arrays.toString(map.getLocation()) + " zoom " + map.getZoom());
        // Drag: one finger goes down at 100,100, moves 10 ms later to 300,250 (200 right and 150
        // down), then lifts.
        map.mapTouchesBegan(1, new float[] {100}, new float[] {100});
        Thread.sleep(10);
        map.mapTouchesMoved(1, new float[] {300}, new float[] {250});
        map.mapTouchesEnded(1, new float[] {300}, new float[] {250});
        // Pinch: two single-finger began calls at x 200 and 300 on y 200, then one two-finger move
        // to 150 and 350, which spreads the gap from 100 to 200; then each finger is lifted.
        map.mapTouchesBegan(1, new float[] {200}, new float[] {200});
        map.mapTouchesBegan(1, new float[] {300}, new float[] {200});
        Thread.sleep(10);
        map.mapTouchesMoved(2, new float[] {150, 350}, new float[] {200, 200});
        map.mapTouchesEnded(1, new float[] {150}, new float[] {200});
        map.mapTouchesEnded(1, new float[] {350}, new float[] {200});
        System.out.println("after a drag and a pinch: map at " + Arrays.toString(map.getLocation()) + " zoom " + map.getZoom()
                + ", bounds " + Arrays.toString(map.getLocationBounds()));
        // The map is destroyed before the crash step, so it is not live when the exception is
        // raised.
        map.destroy();

        // The exception is uncaught on its own thread, so it reaches the uncaught-exception
        // handling; join makes sure that has run before the upload folder is listed.
        Thread crash = new Thread(() -> { throw new IllegalStateException("engine crashed"); });
        crash.start();
        crash.join();
        for (File post : upload.listFiles()) {
            System.out.println("crash report " + post.getName() + ": " + Arrays.toString(post.list()));
        }
        // The player is torn down last, and the idle runs what destroy posted.
        player.destroy();
        shadowOf(getMainLooper()).idle();
    }
}
