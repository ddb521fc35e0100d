// Stand-in for the map library com.amap.api.maps (the called members only): the process-wide renderer
// that owns the map. The render thread gives it its surface size and has it draw frames (counted, as
// the stand-in draws no pixels); touches go on to the map's camera.
package com.amap.api.maps;

import android.content.Context;
import android.view.MotionEvent;

public class UnityGLRenderer {
    private static UnityGLRenderer instance;

    private final AMap map = new AMap();
    private Context context;
    private volatile boolean paused = false;
    private volatile long frames = 0;

    public static synchronized UnityGLRenderer getInstance() {
        if (instance == null) {
            instance = new UnityGLRenderer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AMap getMap() {
        return map;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    /** Lets go of the map: the next getInstance makes a new renderer. */
    public void onDestroy() {
        synchronized (UnityGLRenderer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void onTouch(MotionEvent event) {
        map.onTouch(event);
    }

    public void onSurfaceChanged(int width, int height) {
        map.setSurfaceSize(width, height);
    }

    public void onSurfaceDestroyed() {
        map.setSurfaceSize(0, 0);
    }

    /** Draws nothing while paused or without a surface. */
    public void onDrawFrame() {
        int[] size = map.getSurfaceSize();
        if (!paused && size[0] > 0 && size[1] > 0) {
            frames++;
        }
    }

    public long getFrameCount() {
        return frames;
    }
}
