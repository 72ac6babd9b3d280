/* Stand-in for the Mapbox maps SDK's SymbolLayer (see com.mapbox.mapboxsdk.Mapbox). */
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {

  public SymbolLayer(String id, String sourceId) {
    super(id, sourceId);
  }

  public SymbolLayer withProperties(PropertyValue<?>... values) {
    setProperties(values);
    return this;
  }
}
