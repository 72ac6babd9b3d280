/*
 * Stand-in for the Mapbox maps SDK's MapboxMap (see com.mapbox.mapboxsdk.Mapbox). It renders
 * nothing: a style set on it replaces the one before, with its sources and layers, as the real one
 * does; queryRenderedFeatures finds the features of the named layers' GeoJSON sources whose points
 * or lines project into the given screen box.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Projection projection;
  private final LocationComponent locationComponent = new LocationComponent();
  private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
  private OnInfoWindowClickListener infoWindowClickListener;
  private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng()).zoom(0).build();
  private Style style;
  private final List<Style.OnStyleLoaded> waitingForStyle = new ArrayList<>();

  MapboxMap(MapView view) {
    projection = new Projection(view, this);
  }

  /**
   * The uri is ignored and an empty style loads on the next main-thread turn, where the SDK
   * fetches and parses the style at that uri.
   */
  public void setStyle(String uri, Style.OnStyleLoaded callback) {
    Style loading = new Style();
    style = null;
    handler.post(() -> {
      style = loading;
      callback.onStyleLoaded(loading);
      List<Style.OnStyleLoaded> waiting = new ArrayList<>(waitingForStyle);
      waitingForStyle.clear();
      for (Style.OnStyleLoaded onLoaded : waiting) {
        onLoaded.onStyleLoaded(loading);
      }
    });
  }

  /** Calls back at once when a style is loaded, else once the style being set has loaded. */
  public void getStyle(Style.OnStyleLoaded callback) {
    if (style != null) {
      callback.onStyleLoaded(style);
    } else {
      waitingForStyle.add(callback);
    }
  }

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  public void setCameraPosition(CameraPosition cameraPosition) {
    this.cameraPosition = cameraPosition;
  }

  /**
   * The camera jumps at once here, where the SDK moves it over a default duration.
   */
  public void animateCamera(CameraUpdate update) {
    cameraPosition = update.getCameraPosition(this);
  }

  public Projection getProjection() {
    return projection;
  }

  public LocationComponent getLocationComponent() {
    return locationComponent;
  }

  /**
   * Listeners are kept but never called here, as this view takes no taps, where the SDK calls them
   * when the map is tapped.
   */
  public void addOnMapClickListener(OnMapClickListener listener) {
    mapClickListeners.add(listener);
  }

  /**
   * Never called here, as there are no markers or info windows, where the SDK calls it when an
   * info window is tapped.
   */
  public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    infoWindowClickListener = listener;
  }

  /** Removes the annotations; there are none here. */
  public void clear() {
  }

  /**
   * Layer filters, visibility and geometry other than points and lines are not considered here,
   * where the SDK queries what it actually drew.
   */
  public List<Feature> queryRenderedFeatures(RectF box, String... layerIds) {
    List<Feature> found = new ArrayList<>();
    if (style == null) {
      return found;
    }
    for (String layerId : layerIds) {
      Layer layer = style.getLayer(layerId);
      Source source = layer == null ? null : style.getSource(layer.getSourceId());
      if (!(source instanceof GeoJsonSource) || ((GeoJsonSource) source).getFeatureCollection() == null) {
        continue;
      }
      List<Feature> features = ((GeoJsonSource) source).getFeatureCollection().features();
      for (Feature feature : features == null ? new ArrayList<Feature>() : features) {
        if (!found.contains(feature) && isInBox(feature.geometry(), box)) {
          found.add(feature);
        }
      }
    }
    return found;
  }

  private boolean isInBox(Geometry geometry, RectF box) {
    if (geometry instanceof Point) {
      PointF point = toScreen((Point) geometry);
      return box.contains(point.x, point.y);
    }
    if (geometry instanceof LineString) {
      List<Point> points = ((LineString) geometry).coordinates();
      for (int i = 0; i < points.size(); i++) {
        PointF start = toScreen(points.get(i));
        PointF end = i + 1 < points.size() ? toScreen(points.get(i + 1)) : start;
        if (segmentNearBox(start, end, box)) {
          return true;
        }
      }
    }
    return false;
  }

  private PointF toScreen(Point point) {
    return projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
  }

  /** Whether the segment comes within the box: its point nearest to the box's centre lies inside. */
  private static boolean segmentNearBox(PointF start, PointF end, RectF box) {
    float dx = end.x - start.x;
    float dy = end.y - start.y;
    float lengthSquared = dx * dx + dy * dy;
    float t = lengthSquared == 0 ? 0
      : Math.max(0, Math.min(1, ((box.centerX() - start.x) * dx + (box.centerY() - start.y) * dy) / lengthSquared));
    return box.contains(start.x + t * dx, start.y + t * dy);
  }

  public interface OnMapClickListener {
    boolean onMapClick(LatLng point);
  }

  public interface OnInfoWindowClickListener {
    boolean onInfoWindowClick(Marker marker);
  }
}
