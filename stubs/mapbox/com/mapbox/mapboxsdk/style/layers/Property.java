/* Stand-in for the Mapbox maps SDK's Property constants (see com.mapbox.mapboxsdk.Mapbox). */
package com.mapbox.mapboxsdk.style.layers;

public final class Property {

  public static final String ICON_ANCHOR_BOTTOM_LEFT = "bottom-left";
  public static final String LINE_CAP_ROUND = "round";
  public static final String LINE_JOIN_ROUND = "round";

  private Property() {
  }
}
