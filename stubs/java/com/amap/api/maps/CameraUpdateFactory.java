// Stand-in for the map library com.amap.api.maps (the called members only): the camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(camera -> new CameraPosition(target, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(camera -> new CameraPosition(camera.target, zoom));
    }

    /** Keeps the zoom. */
    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(camera -> new CameraPosition(target, camera.zoom));
    }
}
