/* Stand-in for the Mapbox maps SDK's CircleLayer (see com.mapbox.mapboxsdk.Mapbox). */
package com.mapbox.mapboxsdk.style.layers;

public class CircleLayer extends Layer {

  public CircleLayer(String id, String sourceId) {
    super(id, sourceId);
  }

  public CircleLayer withProperties(PropertyValue<?>... values) {
    setProperties(values);
    return this;
  }
}
