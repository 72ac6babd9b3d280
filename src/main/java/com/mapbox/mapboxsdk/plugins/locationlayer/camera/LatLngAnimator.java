/*
 * Animates a position in a straight line between two coordinates. The constructor gives both
 * endpoints and a linear evaluator to ValueAnimator, and keeps the end coordinate so callers can
 * read where the animation is heading.
 */
package com.mapbox.mapboxsdk.plugins.locationlayer.camera;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Animator that interpolates between two latLngs and keeps the target latLng.
 */
public class LatLngAnimator extends ValueAnimator {

  private LatLng target;

  public LatLngAnimator(@NonNull LatLng start, @NonNull LatLng target) {
    setObjectValues(start, target);
    setEvaluator(new LatLngEvaluator());
    this.target = target;
  }

  public LatLng getTarget() {
    return target;
  }

  /**
   * Linear latLng interpolation.
   */
  private static class LatLngEvaluator implements TypeEvaluator<LatLng> {
    /**
     * One LatLng is reused and returned for every frame, so a value a caller keeps changes on the
     * next evaluation.
     */
    private final LatLng latLng = new LatLng();

    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
      // Each axis moves by its difference times fraction; for example, latitude 10 to 20 at
      // fraction 0.25 gives 12.5.
      latLng.setLatitude(startValue.getLatitude()
        + ((endValue.getLatitude() - startValue.getLatitude()) * fraction));
      latLng.setLongitude(startValue.getLongitude()
        + ((endValue.getLongitude() - startValue.getLongitude()) * fraction));
      return latLng;
    }
  }
}
