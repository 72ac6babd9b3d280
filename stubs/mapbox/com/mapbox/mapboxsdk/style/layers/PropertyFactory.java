/* Stand-in for the Mapbox maps SDK's PropertyFactory (see com.mapbox.mapboxsdk.Mapbox): named layer properties. */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public final class PropertyFactory {

  private PropertyFactory() {
  }

  public static PropertyValue<Expression> iconImage(Expression value) {
    return new PropertyValue<>("icon-image", value);
  }

  public static PropertyValue<Expression> iconOpacity(Expression value) {
    return new PropertyValue<>("icon-opacity", value);
  }

  public static PropertyValue<String> iconAnchor(String value) {
    return new PropertyValue<>("icon-anchor", value);
  }

  public static PropertyValue<Expression> iconSize(Expression value) {
    return new PropertyValue<>("icon-size", value);
  }

  /**
   * Keeps the int colour as given, where Mapbox turns an int colour into an rgba colour string.
   */
  public static PropertyValue<Integer> circleColor(int value) {
    return new PropertyValue<>("circle-color", value);
  }

  public static PropertyValue<Float> circleRadius(Float value) {
    return new PropertyValue<>("circle-radius", value);
  }

  public static PropertyValue<Expression> textField(Expression value) {
    return new PropertyValue<>("text-field", value);
  }

  public static PropertyValue<Float> textSize(Float value) {
    return new PropertyValue<>("text-size", value);
  }

  /**
   * As with circleColor, the int stays an int rather than becoming an rgba string.
   */
  public static PropertyValue<Integer> textColor(int value) {
    return new PropertyValue<>("text-color", value);
  }

  public static PropertyValue<Boolean> textIgnorePlacement(Boolean value) {
    return new PropertyValue<>("text-ignore-placement", value);
  }

  public static PropertyValue<Boolean> textAllowOverlap(Boolean value) {
    return new PropertyValue<>("text-allow-overlap", value);
  }

  public static PropertyValue<Expression> lineWidth(Expression value) {
    return new PropertyValue<>("line-width", value);
  }

  public static PropertyValue<String> lineCap(String value) {
    return new PropertyValue<>("line-cap", value);
  }

  public static PropertyValue<String> lineJoin(String value) {
    return new PropertyValue<>("line-join", value);
  }

  public static PropertyValue<Expression> lineOpacity(Expression value) {
    return new PropertyValue<>("line-opacity", value);
  }

  public static PropertyValue<Expression> lineColor(Expression value) {
    return new PropertyValue<>("line-color", value);
  }
}
