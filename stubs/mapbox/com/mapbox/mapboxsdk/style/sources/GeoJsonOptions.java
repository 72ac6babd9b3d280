/* Stand-in for the Mapbox maps SDK's GeoJsonOptions (see com.mapbox.mapboxsdk.Mapbox): the clustering settings. */
package com.mapbox.mapboxsdk.style.sources;

public class GeoJsonOptions {

  public boolean cluster;
  public int clusterMaxZoom;
  public int clusterRadius;

  public GeoJsonOptions withCluster(boolean cluster) {
    this.cluster = cluster;
    return this;
  }

  public GeoJsonOptions withClusterMaxZoom(int clusterMaxZoom) {
    this.clusterMaxZoom = clusterMaxZoom;
    return this;
  }

  public GeoJsonOptions withClusterRadius(int clusterRadius) {
    this.clusterRadius = clusterRadius;
    return this;
  }
}
