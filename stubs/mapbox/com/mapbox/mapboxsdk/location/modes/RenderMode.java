/* Stand-in for the Mapbox maps SDK's render modes of the location component (see com.mapbox.mapboxsdk.Mapbox). */
package com.mapbox.mapboxsdk.location.modes;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class RenderMode {

  @IntDef({NORMAL, COMPASS})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode {
  }

  public static final int NORMAL = 18;
  public static final int COMPASS = 4;

  private RenderMode() {
  }
}
