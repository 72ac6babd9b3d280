/*
 * Stand-in for the Mapbox maps SDK, a native GL renderer that cannot run here. stubs/mapbox holds
 * the classes this project calls: it draws nothing, keeps each style's sources, layers and images,
 * and answers queries about the features of named layers near a point. This one holds the access
 * token.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

  private static Mapbox instance;
  private final String accessToken;

  private Mapbox(String accessToken) {
    this.accessToken = accessToken;
  }

  /**
   * The context is ignored, where the SDK keeps it as its application context.
   */
  public static synchronized Mapbox getInstance(Context context, String accessToken) {
    if (instance == null || accessToken != null) {
      instance = new Mapbox(accessToken);
    }
    return instance;
  }

  public static String getAccessToken() {
    return instance == null ? null : instance.accessToken;
  }
}
