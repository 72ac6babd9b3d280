/*
 * Forwards every received geofence intent unchanged to GeofenceTransitionsJobIntentService's work
 * queue, so the receiver itself does no processing.
 */
package at.torvaria.viaclaudiaaugustaapp.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the geofence transitions that ReminderRepository registers, and hands each one to
 * GeofenceTransitionsJobIntentService.
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        GeofenceTransitionsJobIntentService.enqueueWork(context, intent)
    }
}
