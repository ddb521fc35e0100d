// Stand-in for the map library com.amap.api.maps (the called members only): Web-Mercator projection
// between the renderer's surface pixels and the map. The world is 256 * 2^zoom pixels wide and the
// camera's target sits at the surface's centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private final double world;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        world = 256 * Math.pow(2, camera.zoom);
        centerX = (camera.target.longitude + 180) / 360 * world;
        centerY = worldY(camera.target.latitude);
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        double worldX = centerX + x - width / 2.0;
        double worldY = centerY + y - height / 2.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / world))));
        return new LatLng(latitude, worldX / world * 360 - 180);
    }

    public Point toScreenLocation(LatLng latLng) {
        double worldX = (latLng.longitude + 180) / 360 * world;
        return new Point((int) Math.round(worldX - centerX + width / 2.0),
                (int) Math.round(worldY(latLng.latitude) - centerY + height / 2.0));
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    public VisibleRegion getVisibleRegion() {
        if (width <= 0 || height <= 0) {
            return new VisibleRegion(null);
        }
        // Only latLngBounds is filled here, from the bottom-left and top-right pixels. The
        // library's VisibleRegion also carries the four corner points nearLeft, nearRight, farLeft
        // and farRight, which this stub does not have.
        return new VisibleRegion(new LatLngBounds(fromScreen(0, height), fromScreen(width, 0)));
    }
}
