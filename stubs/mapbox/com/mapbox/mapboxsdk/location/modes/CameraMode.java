/* Stand-in for the Mapbox maps SDK's camera modes of the location component (see com.mapbox.mapboxsdk.Mapbox). */
package com.mapbox.mapboxsdk.location.modes;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CameraMode {

  @IntDef({NONE, TRACKING})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode {
  }

  public static final int NONE = 8;
  public static final int TRACKING = 24;

  private CameraMode() {
  }
}
