/*
 * Extension helpers that pick the list entry nearest to a target and convert between Position and
 * Android Location, exposed to Java under the PositionKt class name.
 */
@file:JvmName("PositionKt")

package at.torvaria.baselibrary.dao.model.map

import android.location.Location
import java.util.Comparator
import java.util.Date

fun List<Position>.findMinDistanceOf(targetPosition: Position): Position? {
    return this.minWithOrNull(object : Comparator<Position> {
        override fun compare(p1: Position, p2: Position): Int {
            // The comparator never returns 0, so equal distances sort as greater; an empty list
            // gives null.
            return if (p1.distanceTo(targetPosition) < p2.distanceTo(targetPosition)) -1 else 1
        }
    })
}

fun Position.getAsAndroidLocation(): Location {
    val location = Location("gs-position")
    location.latitude = this.lat
    location.longitude = this.lng
    location.altitude = this.alt
    this.timestamp?.also {
        location.time = it.time
    }
    return location
}

fun Location.getAsGSPosition(): Position {
    // Speed and accuracy are left at -1, and Location time becomes the timestamp.
    return Position(this.latitude, this.longitude, this.altitude, timestamp = Date(this.time))
}
