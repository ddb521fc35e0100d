// Stand-in for the map library com.amap.api.maps (the called members only): the map's gestures and
// controls. Scroll and zoom gestures decide whether touches pan and pinch-zoom the camera; the rest
// are only kept, as the stand-in draws no controls and neither turns nor tilts.
package com.amap.api.maps;

public class UiSettings {
    boolean scrollGestures = true, zoomGestures = true, rotateGestures = true, tiltGestures = true;
    boolean zoomControls = true, compass = false;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
