/* Stand-in for the Mapbox maps SDK's CameraUpdate (see com.mapbox.mapboxsdk.Mapbox): where the camera goes. */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
  CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
