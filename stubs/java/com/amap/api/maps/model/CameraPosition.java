// Stand-in for the map library com.amap.api.maps (the called members only): where the camera looks.
package com.amap.api.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * The library's CameraPosition constructor also takes tilt and bearing. Here the camera has
     * only target and zoom, so the projection never turns or tilts.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
