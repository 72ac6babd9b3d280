/*
 * Stand-in for the base class of the Mapbox offline plugin's download options (see stubs/mapbox):
 * the committed AutoValue classes beside it in src/main implement it.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import android.os.Parcelable;

import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import java.util.UUID;

public abstract class OfflineDownloadOptions implements Parcelable {

  public abstract OfflineTilePyramidRegionDefinition definition();

  public abstract NotificationOptions notificationOptions();

  public abstract String regionName();

  public abstract byte[] metadata();

  public abstract long regionId();

  public abstract int progress();

  public abstract Long uuid();

  public abstract Builder toBuilder();

  /** A new download: its uuid is made here, its region id is unknown (-1) and no progress is made yet. */
  public static Builder builder() {
    return new $AutoValue_OfflineDownloadOptions.Builder()
      .uuid(UUID.randomUUID().getMostSignificantBits())
      .regionId(-1)
      .progress(0);
  }

  public abstract static class Builder {

    public abstract Builder definition(OfflineTilePyramidRegionDefinition definition);

    public abstract Builder notificationOptions(NotificationOptions notificationOptions);

    public abstract Builder regionName(String regionName);

    public abstract Builder metadata(byte[] metadata);

    public abstract Builder regionId(long regionId);

    public abstract Builder progress(int progress);

    abstract Builder uuid(Long uuid);

    public abstract OfflineDownloadOptions build();
  }
}
