/*
 * Stand-in for Google Play services' location API, a service of the device. Its geofencing client
 * keeps the registered geofences, with the PendingIntent each one reports to, for as long as the
 * process lives, as the device's service would.
 */
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import com.google.android.gms.tasks.Task

object LocationServices {
    private val geofencingClient = GeofencingClient()

    /**
     * The context is ignored and one shared client is handed out, where Play services makes a
     * client for each context.
     */
    fun getGeofencingClient(context: Context?): GeofencingClient = geofencingClient
}

class GeofencingClient internal constructor() {
    /** The registered geofences by request id, each with the intent that its transitions are sent with. */
    val registered = LinkedHashMap<String, Pair<Geofence, PendingIntent>>()

    fun addGeofences(request: GeofencingRequest, pendingIntent: PendingIntent): Task<Void?> {
        request.geofences.forEach { registered[it.requestId] = it to pendingIntent }
        return Task.forResult(null)
    }

    fun removeGeofences(pendingIntent: PendingIntent): Task<Void?> {
        registered.values.removeAll { it.second == pendingIntent }
        return Task.forResult(null)
    }

    fun removeGeofences(requestIds: List<String>): Task<Void?> {
        requestIds.forEach { registered.remove(it) }
        return Task.forResult(null)
    }
}
