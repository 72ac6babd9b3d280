/* Stand-in for the Mapbox maps SDK's PropertyValue (see com.mapbox.mapboxsdk.Mapbox): a layer property's name and value. */
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {

  public final String name;
  public final T value;

  public PropertyValue(String name, T value) {
    this.name = name;
    this.value = value;
  }
}
