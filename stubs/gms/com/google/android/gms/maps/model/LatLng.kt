/* Stand-in for Google Play services' maps LatLng (a device service's library): a latitude and a longitude. */
package com.google.android.gms.maps.model

/**
 * Unlike Play services' LatLng, latitude is not clamped to ±90 nor longitude wrapped into -180 to
 * 180.
 */
data class LatLng(val latitude: Double, val longitude: Double)
