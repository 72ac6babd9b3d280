package at.torvaria.viaclaudiaaugustaapp.service

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.preference.PreferenceManager
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.lifecycle.MutableLiveData

import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.extenstion.getBeaconSwitchChecked
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import at.torvaria.viaclaudiaaugustaapp.repository.ResourceRepository
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.MainActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.powersave.BackgroundPowerSaver
import org.altbeacon.beacon.startup.BootstrapNotifier
import org.altbeacon.beacon.startup.RegionBootstrap

/**
 * Service for handling iBeacons. Uses the altbeacon library for beacon handling.
 *
 * @param context Holds the applications context
 * @param repo the repository used to load the resource associated with the iBeacon.
 */
class BeaconService private constructor(
    val context: Context,
    val repo: ResourceRepository,
    val foregroundBetweenScanPeriod: Long,
    val foregroundScanPeriod: Long,
    val activityClass: Class<out Activity>) : BootstrapNotifier {

    @Suppress("LocalVariableName")
    private val TAG = "BeaconService"

    /**
     * Required by BootstrapNotifier. When built through create(), this returns the application
     * context, not the caller's.
     */
    override fun getApplicationContext(): Context = context

    // to prevent garbage collection
    private var regionBootstrap: RegionBootstrap? = null

    private var beaconManager: BeaconManager

    val detailResource: MutableLiveData<NetworkBoundData<Resource>> = MutableLiveData()

    init {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        // The beacon manager is one instance per application, so clearing and replacing its
        // parsers here affects every other user of it in the app.
        beaconManager = BeaconManager.getInstanceForApplication(context)

        // only the beacon layout configured in the resources is searched for
        beaconManager.beaconParsers.clear()
        beaconManager.beaconParsers.add(
            BeaconParser().setBeaconLayout(context.getString(R.string.iBeaconLayout))
        )

        // scan periods used while the app is in the foreground
        beaconManager.foregroundBetweenScanPeriod = foregroundBetweenScanPeriod
        beaconManager.foregroundScanPeriod = foregroundScanPeriod

        // simply constructing this class causes the beacon library to save battery
        // whenever the application is not visible
        val backgroundPowerSaver = BackgroundPowerSaver(context)

        // The stored switch preference decides whether monitoring runs from the moment the service
        // is built.
        if (preferences.getBeaconSwitchChecked()) {
            startMonitoring()
        } else {
            stopMonitoring()
        }
    }

    fun startMonitoring() {
        // Only the UUID from the resources is matched. The null major and minor act as wildcards,
        // so any beacon with that UUID enters the region.
        val region: Region = Region(
            "backgroundRegion",
            Identifier.parse(context.getString(R.string.iBeaconUUID)), null, null
        )
        regionBootstrap = RegionBootstrap(this, region)
    }

    fun stopMonitoring() {
        // The null check lets stopMonitoring be called when monitoring never started, as the init
        // block does.
        if (regionBootstrap != null) {
            regionBootstrap?.disable()
            regionBootstrap = null
        }
    }

    /**
     * Loads the Resource for the use by sendNotification.
     *
     * @param beaconId the beacons id, formart 3 parts as string separated by "-"
     * @return the loaded data, holding the resource or null
     */
    internal suspend fun loadResource(beaconId: String) = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher and suspends the caller until the repository returns.
        // detailResource is handed over on every load.
        repo.getResourceByBeaconId(beaconId, detailResource)
    }

    override fun didDetermineStateForRegion(state: Int, region: Region?) {
    }

    /**
     * Called when the user has entered any beacon region. Loads the resource related to the beacons union id
     * and sends a notification to the user.
     *
     * @param region the region entered.
     */
    override fun didEnterRegion(region: Region) {
        // Ranging starts before the notifier is set, so a callback can arrive while no notifier is
        // registered yet.
        beaconManager.startRangingBeaconsInRegion(region)
        // Earlier notifiers are removed first, so each region entry leaves exactly one active
        // notifier.
        beaconManager.removeAllRangeNotifiers()
        beaconManager.addRangeNotifier(object : RangeNotifier {
            override fun didRangeBeaconsInRegion(beacons: Collection<Beacon>, region: Region?) {
                // Ranging also reports empty collections. Only cycles that saw at least one beacon
                // produce a notification.
                if (beacons.isNotEmpty()) {
                    GlobalScope.launch {
                        // Only the first ranged beacon is used. For example, a UUID with major 12
                        // and minor 7 gives "<UUID in upper case>-12-7". Only the UUID part is
                        // upper-cased.
                        val beaconId = StringBuilder()
                                .append(beacons.iterator().next().identifiers[0].toString().toUpperCase())
                                .append('-')
                                .append(beacons.iterator().next().identifiers[1])
                                .append('-')
                                .append(beacons.iterator().next().identifiers[2]).toString()

                        // This runs once for every ranging cycle that sees a beacon, so the
                        // resource is reloaded and the notification re-posted while the user stays
                        // in range.
                        sendNotification(beaconId)
                    }
                }
            }
        })
    }

    /**
     * Called when the user has left any beacon region.
     *
     * @param region the actual region.
     */
    override fun didExitRegion(region: Region) {
        beaconManager.removeAllRangeNotifiers()
        beaconManager.stopRangingBeaconsInRegion(region)
    }

    @Suppress("unused")
    fun makeToast(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Sends a notification with the the loaded resource.
     *
     * @param beaconId beacons union id
     */
    internal suspend fun sendNotification(beaconId: String) {
        val data = loadResource(beaconId)
        val channelId = context.getString(R.string.default_notification_channel_id)
        val notificationBuilder = NotificationCompat.Builder(
            context, channelId
        )
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_foreground)
        notificationBuilder.setAutoCancel(true)

        val pendingIntent: PendingIntent

        // check status of loaded resource
        val resource = data.data
        // A null resource, whatever the cause, produces the error notification, which opens
        // MainActivity instead of activityClass.
        if (resource != null) {
            // resource loaded successfully

            val intent = Intent(context, activityClass)

            notificationBuilder.setContentTitle(resource.name)
            notificationBuilder.setContentText(resource.teaser)
            notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(resource.teaser))

            intent.putExtra(IntentParameters.ResId.name, resource.id)
            intent.putExtra(IntentParameters.ObjectTypeId.name, resource.objectTypeId)

            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addNextIntentWithParentStack(intent)
            // The back stack follows the parents declared for activityClass. Request code 0 with
            // FLAG_UPDATE_CURRENT means a later notification replaces the extras of this pending
            // intent.
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        } else {
            // exception load resource
            val intent = Intent(context, MainActivity::class.java)     // main activity

            notificationBuilder.setContentTitle(context.getString(R.string.error_load_beacon_resource))
            notificationBuilder.setContentText(context.getString(R.string.error_text_load_beacon_resource))
            notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(context.getString(R.string.error_text_load_beacon_resource)))

            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        notificationBuilder.setContentIntent(pendingIntent)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel id keeps the importance the user may have changed.
            // Only the name can be updated this way.
            val channel = NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 0 makes each new beacon notification replace the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    /**
     * Checks whether bluetooth is available and activated, shows a dialog otherwise.
     */
    fun verifyBluetooth(mainContext: Context): Boolean {
        try {
            // A RuntimeException from this check is treated as Bluetooth being unavailable on the
            // device, and it gets its own dialog.
            if (!BeaconManager.getInstanceForApplication(mainContext).checkAvailability()) {
                // The dialog is built on mainContext because an AlertDialog needs an activity
                // context. The strings come from the service's context.
                val builder = AlertDialog.Builder(mainContext)
                builder.setTitle(context.getString(R.string.bluetooth_not_activated))
                builder.setMessage(context.getString(R.string.bluetooth_text_not_activated))
                builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                    // do nothing
                })
                builder.show()
                return false
            }
        } catch (e: RuntimeException) {
            val builder = AlertDialog.Builder(mainContext)
            builder.setTitle(context.getString(R.string.bluetooth_not_available))
            builder.setMessage(context.getString(R.string.bluetooth_text_not_available))
            builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                // do nothing
            })
            builder.show()
            return false
        }
        return true
    }

    /**
     * Checks whether a network connection exists, shows a dialog otherwise.
     */
    fun verifyNetworkConnection(mainContext: Context): Boolean {
        val connMgr = mainContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var isConnected = false
        // A null active network means there is no connection at all. It is reported the same way
        // as a network that exists but is not connected.
        if (connMgr.activeNetworkInfo != null) {
            val activeNetworkInfo = connMgr.activeNetworkInfo
            isConnected = activeNetworkInfo.isConnected
        }
        if (!isConnected) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(mainContext)
            builder.setTitle(context.getString(R.string.internet_not_activated))
            builder.setMessage(context.getString(R.string.internet_text_not_activated))
            builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                // do nothing
            })
            builder.show()
            return false
        }
        return true
    }

    data class Builder(
        var context: Context? = null,
        var repo: ResourceRepository? = null,
        var foregroundBetweenScanPeriod: Long? = null,
        var foregroundScanPeriod: Long? = null,
        var activityClass: Class<out Activity>? = null) {

        fun context(context: Context) = apply { this.context = context }
        fun repo(repo: ResourceRepository) = apply { this.repo = repo }
        fun foregroundBetweenScanPeriod(foregroundBetweenScanPeriod: Long) = apply { this.foregroundBetweenScanPeriod = foregroundBetweenScanPeriod }
        fun foregroundScanPeriod(foregroundScanPeriod: Long) = apply { this.foregroundScanPeriod = foregroundScanPeriod }
        fun activityClass(activityClass: Class<out Activity>) = apply { this.activityClass = activityClass }
        /**
         * Each field must be set beforehand. Any missing value makes build() throw a
         * NullPointerException.
         */
        fun build() = BeaconService(context!!, repo!!, foregroundBetweenScanPeriod!!, foregroundScanPeriod!!, activityClass!!)
    }

    companion object {
        private const val INTENT_RESOURCE_ID_PARAM = "name wo die resource id in den intent gelegt wird für activity"

        /**
         * Create the BeaconService class.
         *
         * @param context the applications context
         * @param repo the ResourceRepository
         * @param foregroundBetweenScanPeriod pause between scans in the foreground
         * @param foregroundScanPeriod duration of a scan in the foreground
         * @param activityClass the activity that should be called from the notification
         */
        fun create(
            context: Context,
            repo: ResourceRepository,
            foregroundBetweenScanPeriod: Long,
            foregroundScanPeriod: Long,
            activityClass: Class<out Activity>
        ) = Builder()
            .context(context.applicationContext)
            .repo(repo)
            .foregroundBetweenScanPeriod(foregroundBetweenScanPeriod)
            .foregroundScanPeriod(foregroundScanPeriod)
            .activityClass(activityClass)
            .build()
    }
}
