/* Stand-in for the Mapbox maps SDK's location component options (see com.mapbox.mapboxsdk.Mapbox). */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public final class LocationComponentOptions {

  public final boolean trackingGesturesManagement;
  public final int accuracyColor;

  LocationComponentOptions(boolean trackingGesturesManagement, int accuracyColor) {
    this.trackingGesturesManagement = trackingGesturesManagement;
    this.accuracyColor = accuracyColor;
  }

  /**
   * The context is ignored, where the SDK's builder starts from the default style's values; here
   * each option starts at false or 0.
   */
  public static Builder builder(Context context) {
    return new Builder();
  }

  public static final class Builder {
    private boolean trackingGesturesManagement;
    private int accuracyColor;

    public Builder trackingGesturesManagement(boolean trackingGesturesManagement) {
      this.trackingGesturesManagement = trackingGesturesManagement;
      return this;
    }

    public Builder accuracyColor(int accuracyColor) {
      this.accuracyColor = accuracyColor;
      return this;
    }

    public LocationComponentOptions build() {
      return new LocationComponentOptions(trackingGesturesManagement, accuracyColor);
    }
  }
}
