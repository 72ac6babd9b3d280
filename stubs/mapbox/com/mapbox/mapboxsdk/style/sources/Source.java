/* Stand-in for the Mapbox maps SDK's Source (see com.mapbox.mapboxsdk.Mapbox): a data source of the style, by id. */
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {

  private final String id;

  protected Source(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
