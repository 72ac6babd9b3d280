/*
 * Stand-in for the base class of the Mapbox offline plugin's notification options (see
 * stubs/mapbox): the committed AutoValue classes beside it in src/main implement it.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import android.os.Parcelable;

public abstract class NotificationOptions implements Parcelable {

  public abstract int smallIconRes();

  abstract String returnActivity();

  public abstract String contentTitle();

  public abstract String contentText();

  public static Builder builder() {
    return new $AutoValue_NotificationOptions.Builder();
  }

  public abstract static class Builder {

    public abstract Builder smallIconRes(int smallIconRes);

    public abstract Builder returnActivity(String returnActivity);

    public abstract Builder contentTitle(String contentTitle);

    public abstract Builder contentText(String contentText);

    public abstract NotificationOptions build();
  }
}
