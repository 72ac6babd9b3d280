/*
 * Stand-in for the Mapbox maps SDK's MapView (see com.mapbox.mapboxsdk.Mapbox): a plain view that
 * draws nothing. Its map is ready once the view is built; getMapAsync answers on the main thread.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final MapboxMap mapboxMap;

  public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mapboxMap = new MapboxMap(this);
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    handler.post(() -> callback.onMapReady(mapboxMap));
  }

  /**
   * These lifecycle calls do nothing here, where the SDK's view starts, pauses and frees its
   * renderer through them.
   */
  public void onCreate(Bundle savedInstanceState) {
  }

  public void onStart() {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStop() {
  }

  public void onLowMemory() {
  }

  public void onDestroy() {
    handler.removeCallbacksAndMessages(null);
  }

  public void onSaveInstanceState(Bundle outState) {
  }
}
