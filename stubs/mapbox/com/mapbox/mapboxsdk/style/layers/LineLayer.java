/* Stand-in for the Mapbox maps SDK's LineLayer (see com.mapbox.mapboxsdk.Mapbox). */
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {

  public LineLayer(String id, String sourceId) {
    super(id, sourceId);
  }

  public LineLayer withProperties(PropertyValue<?>... values) {
    setProperties(values);
    return this;
  }
}
