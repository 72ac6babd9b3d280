/*
 * Stand-in for Google Play services' GeofencingEvent: the transition that the device's location
 * service sends with a geofence's PendingIntent, read back from that intent's extras. The
 * triggering geofences are the registered ones with the sent request ids.
 */
package com.google.android.gms.location

import android.content.Intent

class GeofencingEvent private constructor(
    val errorCode: Int,
    val geofenceTransition: Int,
    val triggeringGeofences: List<Geofence>
) {
    fun hasError() = errorCode != NO_ERROR

    companion object {
        const val NO_ERROR = -1
        const val EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE"
        const val EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION"
        const val EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_REQUEST_IDS"

        fun fromIntent(intent: Intent): GeofencingEvent {
            // Play services sends the geofences in the intent, but here ids are looked up in this
            // process's registry and unknown ones are dropped.
            val registered = LocationServices.getGeofencingClient(null).registered
            val ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS).orEmpty()
            return GeofencingEvent(
                intent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR),
                intent.getIntExtra(EXTRA_TRANSITION, -1),
                ids.mapNotNull { registered[it]?.first }
            )
        }
    }
}
