/*
 * Handles geofence transitions that arrive as Intents and turns the first matching reminder into a
 * system notification. Work is queued through enqueueWork. onHandleWork then sets up the reminder
 * repository and the default preferences, which handleEvent and the notification-id helpers rely
 * on, before it decodes the GeofencingEvent. A reminder's id is added to a string set in
 * preferences before its notification is posted. While the id stays in that set, later transitions
 * for that reminder are skipped.
 */
package at.torvaria.viaclaudiaaugustaapp.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import at.torvaria.baselibrary.extenstion.logInfoToFile
import at.torvaria.baselibrary.geofence.Reminder
import at.torvaria.baselibrary.geofence.ReminderRepository
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.ResourceContentActivity
import com.google.android.gms.location.GeofencingEvent
import mu.KotlinLogging

class GeofenceTransitionsJobIntentService : JobIntentService() {
    val logger = KotlinLogging.logger {}
    lateinit var reminderRepository: ReminderRepository
    lateinit var pref: SharedPreferences

    override fun onHandleWork(intent: Intent) {
        logger.logInfoToFile(this, "onHandleWork", "trigg.")
        // Both lateinit fields are assigned here on every run, before handleEvent reads them.
        reminderRepository = ReminderRepository(
            this,
            GeofenceBroadcastReceiver::class.java
        )
        pref = PreferenceManager.getDefaultSharedPreferences(this)
        val event = GeofencingEvent.fromIntent(intent)
        // An error event is only logged, and no reminder is looked up.
        if (event.hasError()) {
            this.logger.error("Error by get event geofencing", event.errorCode)
        } else {
            handleEvent(event)
        }
    }

    private fun handleEvent(event: GeofencingEvent) {
        Log.i("GeofenceResource", "handleEvent")
        // Only the first reminder matching the triggering geofences is considered, and if none
        // match, nothing happens.
        reminderRepository.get(event.triggeringGeofences).firstOrNull().let {
            if (it != null &&
                !hasMessageBeenSent(it.id)
            ) {
                // The id is recorded before posting, so a repeat transition is suppressed even if
                // posting the notification fails.
                setNotificationId(it.id)
                sendNotification(it)
            }
        }
    }

    private fun getNotificationId(): MutableSet<String> {
        // Falls back to an empty set when the key is absent or the stored value is null.
        return pref.getStringSet(PUSHNOTIFICATION_RES_IDS_KEY, mutableSetOf())?:mutableSetOf()
    }

    private fun setNotificationId(id: String) {
        // The set returned by SharedPreferences must not be modified, so work on a copy.
        val notificationId = getNotificationId().toMutableSet()
        // commit() writes synchronously, so the id is persisted before the notification is sent.
        pref.edit().apply {
            notificationId.add(id)
            putStringSet(PUSHNOTIFICATION_RES_IDS_KEY, notificationId)
            commit()
        }


    }

    private fun hasMessageBeenSent(id: String): Boolean {
        val idString: String = id
        return getNotificationId().contains(idString)
    }


    private fun sendNotification(reminder: Reminder) {
        val notificationIntent = Intent(this, ResourceContentActivity::class.java).apply {
           reminder.metadata?.let {
               // Metadata numbers are read only as Double and converted to Long, so a value of any
               // other type leaves the extra null.
               putExtra(IntentParameters.ResId.name,(it["resource_id"] as? Double)?.toLong())
               putExtra(IntentParameters.ObjectTypeId.name,(it["object_type_id"] as? Double)?.toLong())
           }
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        // Construct a task stack.
        val stackBuilder = TaskStackBuilder.create(this)

        // Add the main Activity to the task stack as the parent.
        stackBuilder.addNextIntentWithParentStack(notificationIntent)


        // Get a PendingIntent containing the entire back stack, one per reminder.
        val notificationPendingIntent =
            stackBuilder.getPendingIntent(reminder.id.hashCode(), PendingIntent.FLAG_ONE_SHOT)


        // The channel id comes from resources. On Oreo and later the channel is created below,
        // before notify.
        val channelId = getString(R.string.default_notification_channel_id)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Falls back to a string resource when the reminder has no name, and to empty text when it
        // has no message.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setContentTitle(reminder.name ?: getString(R.string.title_notification))
            .setContentText(reminder.message ?: "")
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(notificationPendingIntent)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change that channel's
            // importance.
            val channel = NotificationChannel(
                channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // Every notification uses id 0, so a new one replaces any earlier one from this service
        // that is still shown.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {
        /**
         * JobIntentService expects the same job id every time work is enqueued for this class.
         */
        private const val JOB_ID = 573
        private const val PREFS_NAME: String = "GeofenceTransitionsJobIntentService"
        /**
         * Key of the preference string set that holds the ids of reminders already notified.
         */
        const val PUSHNOTIFICATION_RES_IDS_KEY: String = "selected_category"

        fun enqueueWork(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(
                context,
                GeofenceTransitionsJobIntentService::class.java,
                JOB_ID,
                intent
            )
        }
    }

}
