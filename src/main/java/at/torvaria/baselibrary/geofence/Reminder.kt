/*
 * Holds one geofence reminder: a random UUID id, optional position, radius and message, which
 * transitions to watch, and free-form metadata.
 */
package at.torvaria.baselibrary.geofence

import com.google.android.gms.maps.model.LatLng
import java.util.UUID

data class Reminder(
    var id : String = UUID.randomUUID().toString(),
    var identifier: String? = null,
    var latLng: LatLng? = null,
    var radius: Double? = null,
    var message: String? = null,
    var transitionEnter: Boolean = false,
    var transitionExit: Boolean = false,
    var transitionDwell: Boolean = false,
    var name: String? = null,
    var metadata: MutableMap<String, Any> = hashMapOf()
)
