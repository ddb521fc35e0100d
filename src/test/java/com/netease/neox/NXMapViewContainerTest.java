/*
 * Tests NXMapViewContainer on the map camera: one- and two-finger input through the mapTouches
 * calls and the raw onMotionEvent path, conversion between pixels and locations, and the render
 * thread's drawing. setUp places the camera at 30, 120 with zoom 10, so every expected pan is a
 * pixel count times DEGREES_PER_PIXEL. Results that another thread produces are awaited with
 * waitFor. tearDown calls both destroy and onDestroy.
 */
package com.netease.neox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.amap.api.maps.UnityGLRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NXMapViewContainerTest {
    private NXMapViewContainer map;

    @Before
    public void setUp() {
        map = new NXMapViewContainer(RuntimeEnvironment.getApplication(), GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        map.setLocation(30, 120, 0);
        map.setZoom(10);
    }

    @After
    public void tearDown() {
        map.destroy();
        map.onDestroy();
    }

    /** Degrees of longitude that a pixel spans at zoom 10. */
    private static final double DEGREES_PER_PIXEL = 360 / (256 * Math.pow(2, 10));

    private static float[] at(float... values) {
        return values;
    }

    /**
     * Polls up to 200 times at 10 ms, about 2 s, for changes made on another thread, such as a new
     * surface size or a drawn frame; the final assert fails with no message if the condition never
     * held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void oneFingerDragsTheMapAndTwoFingersZoomIt() throws Exception {
        // A 50 px drag to the right moves the centre 50 px worth of longitude west: 120 - 50 *
        // 0.00137, about 119.931.
        map.mapTouchesBegan(1, at(100), at(100));
        Thread.sleep(10);
        map.mapTouchesMoved(1, at(150), at(100));
        map.mapTouchesEnded(1, at(150), at(100));
        assertArrayEquals(new double[] {30, 120 - 50 * DEGREES_PER_PIXEL, 0}, map.getLocation(), 1e-9);

        // Two single-finger begins build up two fingers 100 px apart.
        map.mapTouchesBegan(1, at(100), at(100));
        map.mapTouchesBegan(1, at(200), at(100));
        Thread.sleep(10);
        // Spreading them to 200 px apart doubles the distance, which adds one zoom level, log2(200
        // / 100) = 1, so 10 becomes 11, and the centre is left where the first drag put it.
        map.mapTouchesMoved(2, at(50, 250), at(100, 100));
        map.mapTouchesEnded(1, at(50), at(100));
        map.mapTouchesEnded(1, at(250), at(100));
        assertEquals(11, map.getZoom(), 1e-6);
        assertArrayEquals(new double[] {30, 120 - 50 * DEGREES_PER_PIXEL, 0}, map.getLocation(), 1e-9);
    }

    @Test
    public void pixelsAndLocationsFollowTheSurfaceSize() throws Exception {
        // The 0.9 px fraction makes no difference to the result, and the centre maps to pixel 256,
        // 256 on the starting surface.
        assertArrayEquals(new double[] {30, 120, 0}, map.pixelToLocation(256.9f, 256), 1e-9);
        assertArrayEquals(new float[] {256, 256}, map.locationToPixel(30, 120, 0), 0);
        // Index 1 of the bounds is expected 256 px worth of longitude east of the centre.
        assertEquals(120 + 256 * DEGREES_PER_PIXEL, map.getLocationBounds()[1], 1e-9);
        map.setSize(1024, 512);
        // The new size takes effect only after a wait; the centre then lies at x = 512 of the 1024
        // px wide surface, and bounds index 4 lies 512 px west.
        waitFor(() -> map.locationToPixel(30, 120, 0)[0] == 512);
        assertEquals(120 - 512 * DEGREES_PER_PIXEL, map.getLocationBounds()[4], 1e-9);
    }

    /**
     * Packs the x, y pairs for onMotionEvent: two ints per pointer with its id in the even slot,
     * and nine floats per pointer with x in slot 7 and y in slot 8. All other arguments are fixed.
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        int[] properties = new int[count * 2];
        float[] coords = new float[count * 9];
        for (int i = 0; i < count; i++) {
            properties[i * 2] = i;
            coords[i * 9 + 7] = xy[i * 2];
            coords[i * 9 + 8] = xy[i * 2 + 1];
        }
        map.onMotionEvent(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pointersThatWentDownOutsideTheViewAreDropped() {
        // With the view offset to 100, 100, the pointer at 50, 50 lies outside, so its down and
        // its move are dropped and the location does not change.
        map.setOffset(100, 100);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 90, 50);
        assertArrayEquals(new double[] {30, 120, 0}, map.getLocation(), 0);
        // the second pointer (index 1) is the only one inside: it reaches the map as a one-finger down
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 90, 50, 240, 200);
        // The inside pointer moved 40 px to the right, so the centre moves 40 px worth of
        // longitude west.
        assertArrayEquals(new double[] {30, 120 - 40 * DEGREES_PER_PIXEL, 0}, map.getLocation(), 1e-9);
        // a third pointer goes down inside and lifts: the second one drags on
        int third = 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Going down and lifting again inside, the third pointer must not disturb the drag. The
        // second pointer's next 40 px takes the total to 80 px.
        touch(MotionEvent.ACTION_POINTER_DOWN | third, 50, 50, 240, 200, 300, 300);
        touch(MotionEvent.ACTION_POINTER_UP | third, 50, 50, 240, 200, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 50, 50, 280, 200);
        assertArrayEquals(new double[] {30, 120 - 80 * DEGREES_PER_PIXEL, 0}, map.getLocation(), 1e-9);
    }

    @Test
    public void renderThreadDrawsOnRequestWhileResumedAndStopsOnDestroy() throws Exception {
        // The renderer is expected to draw one frame after creation and one per updateExternal
        // while the view is resumed. A request made while paused draws nothing within 100 ms, and
        // resuming draws once more.
        UnityGLRenderer renderer = UnityGLRenderer.getInstance();
        waitFor(() -> renderer.getFrameCount() == 1);
        map.updateExternal();
        waitFor(() -> renderer.getFrameCount() == 2);
        map.onPause();
        map.updateExternal();
        Thread.sleep(100);
        assertEquals(2, renderer.getFrameCount());
        map.onResume();
        waitFor(() -> renderer.getFrameCount() == 3);
        map.destroy();
        // After destroy the bounds are null.
        assertNull(map.getLocationBounds());
    }
}
