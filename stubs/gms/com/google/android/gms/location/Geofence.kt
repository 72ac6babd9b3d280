/* Stand-in for Google Play services' Geofence: a circular region with the transitions it reports. */
package com.google.android.gms.location

interface Geofence {
    val requestId: String
    val latitude: Double
    val longitude: Double
    val radius: Float
    val transitionTypes: Int

    companion object {
        const val GEOFENCE_TRANSITION_ENTER = 1
        const val GEOFENCE_TRANSITION_EXIT = 2
        const val GEOFENCE_TRANSITION_DWELL = 4
        const val NEVER_EXPIRE = -1L
    }

    class Builder {
        private var requestId: String? = null
        private var latitude = 0.0
        private var longitude = 0.0
        private var radius = 0f
        private var transitionTypes = 0

        fun setRequestId(requestId: String) = apply { this.requestId = requestId }
        fun setCircularRegion(latitude: Double, longitude: Double, radius: Float) = apply {
            this.latitude = latitude
            this.longitude = longitude
            this.radius = radius
        }
        fun setTransitionTypes(transitionTypes: Int) = apply { this.transitionTypes = transitionTypes }
        /**
         * The duration is ignored here, where Play services keeps it and drops the geofence once
         * it elapses, unless it is NEVER_EXPIRE.
         */
        fun setExpirationDuration(durationMillis: Long) = this

        fun build(): Geofence {
            val id = requestId ?: throw IllegalArgumentException("Request ID not set.")
            require(transitionTypes != 0) { "Transitions types not set." }
            return SimpleGeofence(id, latitude, longitude, radius, transitionTypes)
        }
    }
}

internal data class SimpleGeofence(
    override val requestId: String,
    override val latitude: Double,
    override val longitude: Double,
    override val radius: Float,
    override val transitionTypes: Int
) : Geofence
