/*
 * A parcelable geographic point that holds latitude, longitude, altitude, horizontal accuracy,
 * speed and an optional timestamp. It checks validity against a -360 sentinel, measures the
 * great-circle distance to another point, and converts itself to a Maps LatLng.
 */
package at.torvaria.baselibrary.dao.model.map

import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import java.util.Date
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Position(
    var lat: Double,
    var lng: Double,
    var alt: Double = 0.0,
    var hAccuracy: Double = -1.0,
    var speed: Double = -1.0,
    var timestamp: Date? = null
) : Parcelable {

    /**
     * The no-argument form puts -360 into lat, lng and alt, so isValid() returns false until real
     * coordinates are set.
     */
    constructor() : this(
        Position.INVALID_COORD_VAL,
        Position.INVALID_COORD_VAL,
        Position.INVALID_COORD_VAL
    )

    fun isValid(): Boolean {
        // The comparison is strict, so a coordinate equal to -360 counts as invalid; altitude,
        // accuracy and speed are not checked.
        return this.lat > INVALID_COORD_VAL && this.lng > INVALID_COORD_VAL
    }

    // Great-circle distance in metres (haversine formula)
    fun distanceTo(p2: Position?): Double {
        // A null target gives 0 metres, the same result as an identical point.
        if (p2 == null) {
            return 0.0
        }

        val dLat = (p2.lat - this.lat) * DEG_TO_RAD;
        val dLon = (p2.lng - this.lng) * DEG_TO_RAD;

        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(this.lat * DEG_TO_RAD) * cos(p2.lat * DEG_TO_RAD) *
                sin(dLon / 2) * sin(dLon / 2);

        val c = 2 * atan2(sqrt(a), sqrt(1 - a));

        return EARTH_RADIUS * c;
    }

    companion object {

        val INVALID_COORD_VAL = -360.0

        var EARTH_RADIUS = 6378137.0
        var DEG_TO_RAD = (Math.PI / 180)

        /**
         * Axis order: x becomes longitude, y becomes latitude and z becomes altitude.
         */
        fun fromXYZ(x: Double, y: Double, z: Double): Position {
            return Position(y, x, z)
        }
    }

    fun getAsGoogleLatLng(): LatLng {
        return LatLng(this.lat, this.lng)
    }

    override fun describeContents(): Int {
        return 0
    }
}
