/* Stand-in for the Mapbox maps SDK's CameraPosition (see com.mapbox.mapboxsdk.Mapbox). */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * There is no bearing, which the SDK's CameraPosition also holds.
 */
public final class CameraPosition {

  public final LatLng target;
  public final double zoom;
  public final double tilt;

  CameraPosition(LatLng target, double zoom, double tilt) {
    this.target = target;
    this.zoom = zoom;
    this.tilt = tilt;
  }

  public static final class Builder {
    private LatLng target = new LatLng();
    private double zoom;
    private double tilt;

    public Builder target(LatLng target) {
      this.target = target;
      return this;
    }

    public Builder zoom(double zoom) {
      this.zoom = zoom;
      return this;
    }

    public Builder tilt(double tilt) {
      this.tilt = tilt;
      return this;
    }

    public CameraPosition build() {
      return new CameraPosition(target, zoom, tilt);
    }
  }
}
