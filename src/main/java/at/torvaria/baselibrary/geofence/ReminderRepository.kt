/*
 * Registers reminders as geofences with Google Play location services and keeps the registered
 * ones as a JSON array in private shared preferences. Add, remove and removeAll call the
 * geofencing client first, change the stored list only in the success listener, then run the
 * optional callback; failures are logged and passed on. The reminder id is also the geofence
 * request id, so the get operators find stored reminders by matching that id.
 */
package at.torvaria.baselibrary.geofence

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import at.torvaria.baselibrary.dao.util.HttpClientFactory

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson

@Suppress("UNUSED")
class ReminderRepository(
        private val context: Context,
        val cls: Class<*>
) {
    companion object {
        private const val PREFS_NAME = "ReminderRepository"
        private const val REMINDERS = "REMINDERS"
    }

    private val preferences: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson: Gson = Gson()
    private val geofencingClient: GeofencingClient = LocationServices.getGeofencingClient(context)

    /**
     * Built once and shared by add and removeAll; request code 0 with FLAG_UPDATE_CURRENT keeps
     * one broadcast intent aimed at cls.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(context, cls)

        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun add(reminder: Reminder, success: (() -> Unit)? = null, failure: ((e: Exception) -> Unit)? = null) {
        // Without fine-location permission nothing is registered or stored and neither callback
        // runs.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A reminder missing position, radius or every transition flag is also dropped without
            // a callback.
            val geofence = buildGeofence(reminder) ?: return

            geofencingClient.addGeofences(buildGeofencingRequest(geofence), geofencePendingIntent)
                    .addOnSuccessListener {
                        // Appended only after registration succeeds; an id already stored is
                        // appended again rather than replaced.
                        saveAll(getAllPreference() + reminder)
                        success?.invoke()
                    }
                    .addOnFailureListener {
                        HttpClientFactory.logger.error("Error by added geofence", it)
                        failure?.invoke(it)
                    }
        }
    }

    private fun buildGeofence(reminder: Reminder): Geofence? {
        val latitude = reminder.latLng?.latitude ?: return null
        val longitude = reminder.latLng?.longitude ?: return null
        val radius = reminder.radius ?: return null
        var transitionTypes = 0
        // Example: enter and exit set gives ENTER or EXIT, 1 or 2 = 3.
        if (!reminder.transitionEnter && !reminder.transitionExit && !reminder.transitionDwell) return null
        if (reminder.transitionEnter) {
            transitionTypes = transitionTypes or Geofence.GEOFENCE_TRANSITION_ENTER
        }
        if (reminder.transitionExit) {
            transitionTypes = transitionTypes or Geofence.GEOFENCE_TRANSITION_EXIT
        }
        if (reminder.transitionDwell) {
            transitionTypes = transitionTypes or Geofence.GEOFENCE_TRANSITION_DWELL
        }

        // The request id carries the reminder id for later lookup; radius is narrowed to Float
        // metres.
        return Geofence.Builder()
                .setRequestId(reminder.id)
                .setCircularRegion(latitude, longitude, radius.toFloat())
                .setTransitionTypes(transitionTypes)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build()
    }

    /**
     * INITIAL_TRIGGER_ENTER reports an enter at once if the device is already inside the region.
     */
    private fun buildGeofencingRequest(geofence: Geofence) = GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofences(listOf(geofence))
            .build()

    fun removeAll(success: (() -> Unit)? = null, failure: ((Exception) -> Unit)? = null) {
        // Removes every geofence tied to the shared intent, then drops the whole stored list.
        geofencingClient.removeGeofences(geofencePendingIntent)
                .addOnSuccessListener {
                    removeAllPreference()
                    success?.invoke()
                }
                .addOnFailureListener {
                    HttpClientFactory.logger.error("Error by remove all geofence", it)
                    failure?.invoke(it)
                }
    }

    fun remove(reminder: Reminder, success: (() -> Unit)? = null, failure: ((Exception) -> Unit)? = null) {
        geofencingClient.removeGeofences(listOf(reminder.id))
                .addOnSuccessListener {
                    // The stored entry goes by id, as the geofence does, since its JSON copy may
                    // differ from the instance passed in, e.g. in number types.
                    saveAll(getAllPreference().filter { it.id != reminder.id })
                    success?.invoke()
                }
                .addOnFailureListener {
                    HttpClientFactory.logger.error("Error by remove geofence", it)
                    failure?.invoke(it)
                }
    }

    private fun saveAll(list: List<Reminder>) {
        preferences.edit()
                .putString(REMINDERS, gson.toJson(list))
                .apply()
    }

    private fun removeAllPreference() {
        val editor = preferences.edit()
        editor.remove(REMINDERS)
        // Writes synchronously, unlike apply in saveAll.
        editor.commit()
    }

    private fun getAllPreference(): List<Reminder> {
        return if (preferences.contains(REMINDERS)) {
            val jsonString = preferences.getString(REMINDERS, null)
            // A value that parses to null gives an empty list.
            gson.fromJson(jsonString, Array<Reminder>::class.java)?.toList()
                    ?: emptyList()
        } else {
            emptyList()
        }
    }

    /**
     * Parses the whole stored list on each call; an unknown or null id gives null.
     */
    operator fun get(requestId: String?) = getAllPreference().find { it.id == requestId }

    /**
     * Keeps geofence order and skips geofences whose request id has no stored reminder.
     */
    operator fun get(geofences: List<Geofence>): List<Reminder> {
        val reminders = getAllPreference()
        return geofences.mapNotNull { geofence ->
            reminders.find { geofence.requestId == it.id }
        }
    }

    /**
     * The stored list keeps add order, so this is the most recently added reminder still stored,
     * or null.
     */
    val last: Reminder?
        get() = getAllPreference().lastOrNull()
}
