/*
 * Holds the settings for one offline region download as an immutable value. The constructor
 * requires every reference field except regionName. equals and hashCode cover all seven fields and
 * compare the metadata array by its contents. toBuilder copies an instance into a Builder so that
 * a changed copy can be built. build refuses to finish until every field except regionName is set,
 * and it returns the concrete AutoValue_OfflineDownloadOptions subclass, which adds parceling.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import java.util.Arrays;

abstract class $AutoValue_OfflineDownloadOptions extends OfflineDownloadOptions {

  private final OfflineTilePyramidRegionDefinition definition;
  private final NotificationOptions notificationOptions;
  private final String regionName;
  /**
   * metadata() returns this same array, so a change to it by any holder shows up in equals,
   * hashCode and the parcel form.
   */
  private final byte[] metadata;
  private final long regionId;
  private final int progress;
  private final Long uuid;

  $AutoValue_OfflineDownloadOptions(
      OfflineTilePyramidRegionDefinition definition,
      NotificationOptions notificationOptions,
      @Nullable String regionName,
      byte[] metadata,
      long regionId,
      int progress,
      Long uuid) {
    if (definition == null) {
      throw new NullPointerException("Null definition");
    }
    this.definition = definition;
    if (notificationOptions == null) {
      throw new NullPointerException("Null notificationOptions");
    }
    this.notificationOptions = notificationOptions;
    // regionName is the only reference field left nullable; equals, hashCode and writeToParcel
    // each handle the null case.
    this.regionName = regionName;
    if (metadata == null) {
      throw new NullPointerException("Null metadata");
    }
    this.metadata = metadata;
    this.regionId = regionId;
    this.progress = progress;
    if (uuid == null) {
      throw new NullPointerException("Null uuid");
    }
    this.uuid = uuid;
  }

  @NonNull
  @Override
  public OfflineTilePyramidRegionDefinition definition() {
    return definition;
  }

  @Override
  public NotificationOptions notificationOptions() {
    return notificationOptions;
  }

  @Nullable
  @Override
  public String regionName() {
    return regionName;
  }

  @Override
  public byte[] metadata() {
    return metadata;
  }

  @Override
  public long regionId() {
    return regionId;
  }

  @Override
  public int progress() {
    return progress;
  }

  @NonNull
  @Override
  public Long uuid() {
    return uuid;
  }

  @Override
  public String toString() {
    return "OfflineDownloadOptions{"
        + "definition=" + definition + ", "
        + "notificationOptions=" + notificationOptions + ", "
        + "regionName=" + regionName + ", "
        + "metadata=" + Arrays.toString(metadata) + ", "
        + "regionId=" + regionId + ", "
        + "progress=" + progress + ", "
        + "uuid=" + uuid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any OfflineDownloadOptions implementation and compares through its accessors.
    if (o instanceof OfflineDownloadOptions) {
      OfflineDownloadOptions that = (OfflineDownloadOptions) o;
      return (this.definition.equals(that.definition()))
           && (this.notificationOptions.equals(that.notificationOptions()))
           && ((this.regionName == null) ? (that.regionName() == null) : this.regionName.equals(that.regionName()))
           && (Arrays.equals(this.metadata, (that instanceof $AutoValue_OfflineDownloadOptions) ? (($AutoValue_OfflineDownloadOptions) that).metadata : that.metadata()))
           && (this.regionId == that.regionId())
           && (this.progress == that.progress())
           && (this.uuid.equals(that.uuid()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= definition.hashCode();
    h *= 1000003;
    h ^= notificationOptions.hashCode();
    h *= 1000003;
    // A null regionName adds 0, which matches equals treating two null names as equal.
    h ^= (regionName == null) ? 0 : regionName.hashCode();
    h *= 1000003;
    h ^= Arrays.hashCode(metadata);
    h *= 1000003;
    // Folds the 64-bit regionId into 32 bits by XOR-ing its high and low halves; for example,
    // 0x100000002 gives 1 ^ 2 = 3.
    h ^= (int) ((regionId >>> 32) ^ regionId);
    h *= 1000003;
    h ^= progress;
    h *= 1000003;
    h ^= uuid.hashCode();
    return h;
  }

  @Override
  public OfflineDownloadOptions.Builder toBuilder() {
    return new $AutoValue_OfflineDownloadOptions.Builder(this);
  }

  static final class Builder extends OfflineDownloadOptions.Builder {
    private OfflineTilePyramidRegionDefinition definition;
    private NotificationOptions notificationOptions;
    private String regionName;
    private byte[] metadata;
    /**
     * regionId and progress are boxed so build can tell an unset value from 0; regionName gets no
     * check in build because null is allowed.
     */
    private Long regionId;
    private Integer progress;
    private Long uuid;
    Builder() {
    }
    /**
     * Used by toBuilder. It fills every field from source's accessors, so the copy passes build
     * unchanged, and metadata refers to the same array as source.
     */
    private Builder(OfflineDownloadOptions source) {
      this.definition = source.definition();
      this.notificationOptions = source.notificationOptions();
      this.regionName = source.regionName();
      this.metadata = source.metadata();
      this.regionId = source.regionId();
      this.progress = source.progress();
      this.uuid = source.uuid();
    }
    @Override
    public OfflineDownloadOptions.Builder definition(OfflineTilePyramidRegionDefinition definition) {
      if (definition == null) {
        throw new NullPointerException("Null definition");
      }
      this.definition = definition;
      return this;
    }
    @Override
    public OfflineDownloadOptions.Builder notificationOptions(NotificationOptions notificationOptions) {
      if (notificationOptions == null) {
        throw new NullPointerException("Null notificationOptions");
      }
      this.notificationOptions = notificationOptions;
      return this;
    }
    @Override
    public OfflineDownloadOptions.Builder regionName(@Nullable String regionName) {
      this.regionName = regionName;
      return this;
    }
    @Override
    public OfflineDownloadOptions.Builder metadata(byte[] metadata) {
      if (metadata == null) {
        throw new NullPointerException("Null metadata");
      }
      this.metadata = metadata;
      return this;
    }
    @Override
    public OfflineDownloadOptions.Builder regionId(long regionId) {
      this.regionId = regionId;
      return this;
    }
    @Override
    public OfflineDownloadOptions.Builder progress(int progress) {
      this.progress = progress;
      return this;
    }
    /**
     * This setter is package-private, so only code in this package can set uuid, yet build still
     * requires it.
     */
    @Override
    OfflineDownloadOptions.Builder uuid(Long uuid) {
      if (uuid == null) {
        throw new NullPointerException("Null uuid");
      }
      this.uuid = uuid;
      return this;
    }
    @Override
    public OfflineDownloadOptions build() {
      // Lists every unset required field in one message; for example, a new Builder given only
      // definition throws "Missing required properties: notificationOptions metadata regionId
      // progress uuid".
      String missing = "";
      if (this.definition == null) {
        missing += " definition";
      }
      if (this.notificationOptions == null) {
        missing += " notificationOptions";
      }
      if (this.metadata == null) {
        missing += " metadata";
      }
      if (this.regionId == null) {
        missing += " regionId";
      }
      if (this.progress == null) {
        missing += " progress";
      }
      if (this.uuid == null) {
        missing += " uuid";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing regionId, progress and uuid here depends on the checks above.
      return new AutoValue_OfflineDownloadOptions(
          this.definition,
          this.notificationOptions,
          this.regionName,
          this.metadata,
          this.regionId,
          this.progress,
          this.uuid);
    }
  }

}
