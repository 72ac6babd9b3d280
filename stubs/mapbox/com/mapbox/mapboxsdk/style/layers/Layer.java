/* Stand-in for the Mapbox maps SDK's Layer (see com.mapbox.mapboxsdk.Mapbox): how a source is shown, kept as set. */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {

  private final String id;
  private final String sourceId;
  /**
   * Stores properties and filter only, where the Mapbox layer applies them to the drawn map.
   */
  private final Map<String, Object> properties = new LinkedHashMap<>();
  private Expression filter;

  protected Layer(String id, String sourceId) {
    this.id = id;
    this.sourceId = sourceId;
  }

  public String getId() {
    return id;
  }

  public String getSourceId() {
    return sourceId;
  }

  public void setProperties(PropertyValue<?>... values) {
    for (PropertyValue<?> value : values) {
      properties.put(value.name, value.value);
    }
  }

  public void setFilter(Expression filter) {
    this.filter = filter;
  }
}
