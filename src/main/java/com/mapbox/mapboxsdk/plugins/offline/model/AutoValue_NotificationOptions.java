/*
 * Adds Android Parcelable support to notification options. writeToParcel writes the icon id and
 * then the three strings, and CREATOR reads them back in the same order into a new instance, whose
 * constructor rejects any null string.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_NotificationOptions extends $AutoValue_NotificationOptions {

  public static final Parcelable.Creator<AutoValue_NotificationOptions> CREATOR = new Parcelable.Creator<AutoValue_NotificationOptions>() {
    @Override
    public AutoValue_NotificationOptions createFromParcel(Parcel in) {
      // These reads must follow the write order in writeToParcel exactly; swapping two readString
      // calls would silently mix up the text fields.
      return new AutoValue_NotificationOptions(
        in.readInt(),
        in.readString(),
        in.readString(),
        in.readString()
      );
    }

    @Override
    public AutoValue_NotificationOptions[] newArray(int size) {
      return new AutoValue_NotificationOptions[size];
    }
  };

  AutoValue_NotificationOptions(
    int smallIconRes,
    String returnActivity,
    String contentTitle,
    String contentText) {
    super(smallIconRes, returnActivity, contentTitle, contentText);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(smallIconRes());
    dest.writeString(returnActivity());
    dest.writeString(contentTitle());
    dest.writeString(contentText());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
