// Stand-in for the map library com.amap.api.maps (the called members only): the map's camera, seen
// through a Web-Mercator Projection on the renderer's surface; touches pan it with one finger and
// pinch-zoom it with two. Display options are only kept: the stand-in draws no tiles.
package com.amap.api.maps;

import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class AMap {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;

    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private volatile int surfaceWidth = 0;
    private volatile int surfaceHeight = 0;
    private boolean buildings = true, mapText = true, customStyle = false;
    private String stylePath, texturePath;
    private float lastX, lastY;
    private double lastSpan;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void showBuildings(boolean show) {
        buildings = show;
    }

    public void showMapText(boolean show) {
        mapText = show;
    }

    public void setCustomMapStylePath(String path) {
        stylePath = path;
    }

    public void setCustomTextureResourcePath(String path) {
        texturePath = path;
    }

    public void setMapCustomEnable(boolean enable) {
        customStyle = enable;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    /** The zoom stays within the min and max levels. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = update.change.apply(camera);
        camera = new CameraPosition(moved.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, moved.zoom)));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, surfaceWidth, surfaceHeight);
    }

    void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    int[] getSurfaceSize() {
        return new int[] {surfaceWidth, surfaceHeight};
    }

    /**
     * A down or a pointer going down or up marks the kept finger and the fingers' distance; a
     * one-finger move drags the map along; a two-finger move zooms one level per doubled distance.
     */
    synchronized void onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                int kept = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(kept);
                lastY = event.getY(kept);
                lastSpan = span(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() > 1) {
                    double span = span(event);
                    if (uiSettings.zoomGestures && lastSpan > 0) {
                        moveCamera(CameraUpdateFactory.zoomTo(camera.zoom + (float) (Math.log(span / lastSpan) / Math.log(2))));
                    }
                    lastSpan = span;
                } else {
                    if (uiSettings.scrollGestures) {
                        Projection projection = getProjection();
                        moveCamera(CameraUpdateFactory.changeLatLng(projection.fromScreen(
                                surfaceWidth / 2.0 - (event.getX() - lastX), surfaceHeight / 2.0 - (event.getY() - lastY))));
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            }
        }
    }

    private static double span(MotionEvent event) {
        return event.getPointerCount() > 1 ? Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) : 0;
    }
}
