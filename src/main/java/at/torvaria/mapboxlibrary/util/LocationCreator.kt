/*
 * Builds an Android Location that has only latitude and longitude set, under a fixed provider
 * name.
 */
package at.torvaria.mapboxlibrary.util

import android.location.Location

object LocationCreator {

    fun fromLatLng(latitude: Double, longitude: Double): Location {
        val location = Location("mapboxlibrary")

        location.latitude = latitude
        location.longitude = longitude

        return location
    }
}
