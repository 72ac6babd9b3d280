/*
 * Stand-in for the Mapbox maps SDK's location component (see com.mapbox.mapboxsdk.Mapbox): it keeps
 * its state and draws no puck. Like the real one, it must be activated before it is used.
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponent {

  private boolean activated;
  private boolean enabled;
  private int cameraMode = CameraMode.NONE;
  private int renderMode = RenderMode.NORMAL;
  private LocationComponentOptions options;

  /**
   * Both arguments are ignored, where the SDK throws unless the style is fully loaded and builds
   * its location layers on it.
   */
  public void activateLocationComponent(Context context, Style style) {
    activated = true;
  }

  public void applyStyle(LocationComponentOptions options) {
    checkActivated();
    this.options = options;
  }

  public boolean isLocationComponentEnabled() {
    return enabled;
  }

  public void setLocationComponentEnabled(boolean enabled) {
    checkActivated();
    this.enabled = enabled;
  }

  public int getCameraMode() {
    return cameraMode;
  }

  public void setCameraMode(@CameraMode.Mode int cameraMode) {
    checkActivated();
    this.cameraMode = cameraMode;
  }

  public int getRenderMode() {
    return renderMode;
  }

  public void setRenderMode(@RenderMode.Mode int renderMode) {
    checkActivated();
    this.renderMode = renderMode;
  }

  private void checkActivated() {
    if (!activated) {
      throw new IllegalStateException("The LocationComponent has to be activated with one of the"
        + " LocationComponent#activateLocationComponent overloads before any other methods are invoked.");
    }
  }
}
