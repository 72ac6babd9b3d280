/*
 * Stand-in for the Mapbox maps SDK's offline region definition (see stubs/mapbox): the style, zoom
 * range and pixel ratio of a region to keep offline, as a Parcelable value.
 */
package com.mapbox.mapboxsdk.offline;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class OfflineTilePyramidRegionDefinition implements Parcelable {

  public static final Parcelable.Creator<OfflineTilePyramidRegionDefinition> CREATOR =
    new Parcelable.Creator<OfflineTilePyramidRegionDefinition>() {
      @Override
      public OfflineTilePyramidRegionDefinition createFromParcel(Parcel in) {
        return new OfflineTilePyramidRegionDefinition(in.readString(), in.readDouble(), in.readDouble(), in.readFloat());
      }

      @Override
      public OfflineTilePyramidRegionDefinition[] newArray(int size) {
        return new OfflineTilePyramidRegionDefinition[size];
      }
    };

  private final String styleURL;
  private final double minZoom;
  private final double maxZoom;
  private final float pixelRatio;

  /**
   * No bounds are taken here, where the SDK's definition also holds the LatLngBounds of the region
   * to keep offline and writes them to its parcel.
   */
  public OfflineTilePyramidRegionDefinition(String styleURL, double minZoom, double maxZoom, float pixelRatio) {
    this.styleURL = styleURL;
    this.minZoom = minZoom;
    this.maxZoom = maxZoom;
    this.pixelRatio = pixelRatio;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof OfflineTilePyramidRegionDefinition)) {
      return false;
    }
    OfflineTilePyramidRegionDefinition other = (OfflineTilePyramidRegionDefinition) o;
    return Objects.equals(styleURL, other.styleURL) && minZoom == other.minZoom
      && maxZoom == other.maxZoom && pixelRatio == other.pixelRatio;
  }

  @Override
  public int hashCode() {
    return Objects.hash(styleURL, minZoom, maxZoom, pixelRatio);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(styleURL);
    out.writeDouble(minZoom);
    out.writeDouble(maxZoom);
    out.writeFloat(pixelRatio);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
