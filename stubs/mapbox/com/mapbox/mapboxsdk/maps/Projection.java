/*
 * Stand-in for the Mapbox maps SDK's Projection (see com.mapbox.mapboxsdk.Mapbox): web mercator
 * with 512 pixel tiles, the camera target at the middle of the view (tilt and bearing left out).
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

  private final MapView view;
  private final MapboxMap map;

  Projection(MapView view, MapboxMap map) {
    this.view = view;
    this.map = map;
  }

  public PointF toScreenLocation(LatLng latLng) {
    CameraPosition camera = map.getCameraPosition();
    double worldSize = 512 * Math.pow(2, camera.zoom);
    double x = (mercatorX(latLng.getLongitude()) - mercatorX(camera.target.getLongitude())) * worldSize;
    double y = (mercatorY(latLng.getLatitude()) - mercatorY(camera.target.getLatitude())) * worldSize;
    return new PointF((float) (x + view.getWidth() / 2.0), (float) (y + view.getHeight() / 2.0));
  }

  private static double mercatorX(double longitude) {
    return (longitude + 180) / 360;
  }

  private static double mercatorY(double latitude) {
    double sin = Math.sin(Math.toRadians(latitude));
    return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
  }
}
