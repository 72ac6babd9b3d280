/*
 * Makes offline download options Parcelable. writeToParcel writes the fields in a fixed order,
 * with the definition and notification options written as nested parcelables, and CREATOR reads
 * them back in that order into a new instance. regionName is preceded by a flag int because it may
 * be null.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

final class AutoValue_OfflineDownloadOptions extends $AutoValue_OfflineDownloadOptions {

  AutoValue_OfflineDownloadOptions(
      OfflineTilePyramidRegionDefinition definition,
      NotificationOptions notificationOptions,
      @Nullable String regionName,
      byte[] metadata,
      long regionId,
      int progress,
      Long uuid) {
    super(definition, notificationOptions, regionName, metadata, regionId, progress, uuid);
  }

  public static final Parcelable.Creator<AutoValue_OfflineDownloadOptions> CREATOR = new Parcelable.Creator<AutoValue_OfflineDownloadOptions>() {
    @Override
    public AutoValue_OfflineDownloadOptions createFromParcel(Parcel in) {
      return new AutoValue_OfflineDownloadOptions(
        (OfflineTilePyramidRegionDefinition) in.readParcelable(OfflineDownloadOptions.class.getClassLoader()),
        (NotificationOptions) in.readParcelable(OfflineDownloadOptions.class.getClassLoader()),
        in.readInt() == 0 ? in.readString() : null,
        in.createByteArray(),
        in.readLong(),
        in.readInt(),
        in.readLong()
      );
    }

    @Override
    public AutoValue_OfflineDownloadOptions[] newArray(int size) {
      return new AutoValue_OfflineDownloadOptions[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(definition(), flags);
    dest.writeParcelable(notificationOptions(), flags);
    if (regionName() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(regionName());
    }
    dest.writeByteArray(metadata());
    dest.writeLong(regionId());
    dest.writeInt(progress());
    // uuid is unboxed to a long and read back by the last readLong in CREATOR.
    dest.writeLong(uuid());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
