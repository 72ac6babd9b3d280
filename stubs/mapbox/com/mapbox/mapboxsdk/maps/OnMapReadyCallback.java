/* Stand-in for the Mapbox maps SDK (see com.mapbox.mapboxsdk.Mapbox): called once the map is ready. */
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
  void onMapReady(MapboxMap mapboxMap);
}
