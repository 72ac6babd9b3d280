/* Stand-in for the Mapbox maps SDK's GeoJsonSource (see com.mapbox.mapboxsdk.Mapbox): it holds its features. */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

public class GeoJsonSource extends Source {

  private final GeoJsonOptions options;
  private FeatureCollection featureCollection;

  public GeoJsonSource(String id, FeatureCollection features) {
    this(id, features, new GeoJsonOptions());
  }

  public GeoJsonSource(String id, FeatureCollection features, GeoJsonOptions options) {
    super(id);
    this.featureCollection = features;
    this.options = options;
  }

  /**
   * Only stores them, where the Mapbox source passes them on to the map renderer.
   */
  public void setGeoJson(FeatureCollection features) {
    this.featureCollection = features;
  }

  public FeatureCollection getFeatureCollection() {
    return featureCollection;
  }
}
