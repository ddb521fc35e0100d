// Stand-in for the map library com.amap.api.maps (the called members only): the part of the map on the
// surface; latLngBounds is null while the renderer has no surface.
package com.amap.api.maps.model;

public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
