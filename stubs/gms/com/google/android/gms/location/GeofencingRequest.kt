/* Stand-in for Google Play services' GeofencingRequest: the geofences to register and the initial trigger. */
package com.google.android.gms.location

class GeofencingRequest private constructor(val geofences: List<Geofence>, val initialTrigger: Int) {
    companion object {
        /**
         * Only the enter trigger exists in this stub, unlike Play services, which also defines
         * exit and dwell triggers.
         */
        const val INITIAL_TRIGGER_ENTER = 1
    }

    class Builder {
        private val geofences = ArrayList<Geofence>()
        private var initialTrigger = INITIAL_TRIGGER_ENTER

        fun setInitialTrigger(initialTrigger: Int) = apply { this.initialTrigger = initialTrigger }
        fun addGeofences(geofences: List<Geofence>) = apply { this.geofences.addAll(geofences) }

        fun build(): GeofencingRequest {
            require(geofences.isNotEmpty()) { "No geofence has been added to this request." }
            return GeofencingRequest(geofences.toList(), initialTrigger)
        }
    }
}
