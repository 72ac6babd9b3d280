/*
 * Tests the app's background reactions under Robolectric against the content server: beacon
 * monitoring switched from the navigation drawer, geofence transitions that pass through a
 * broadcast receiver and a job service, and the preview video activity. Each reaction is checked
 * through the notifications it posts, and `opens` reads the intent that a notification's pending
 * intent would start. Geofences are read from the geofencing client's `registered` map, whose
 * values pair each geofence with its pending intent, and the device's side is played by building
 * that intent by hand.
 */
package at.torvaria.viaclaudiaaugustaapp

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Switch
import at.torvaria.baselibrary.extenstion.getBeaconSwitchChecked
import at.torvaria.baselibrary.util.LocaleUtil
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import at.torvaria.viaclaudiaaugustaapp.service.GeofenceBroadcastReceiver
import at.torvaria.viaclaudiaaugustaapp.service.GeofenceTransitionsJobIntentService
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.MainActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.ResourceContentActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.YouTubeActivity
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.LocationServices
import com.google.android.material.navigation.NavigationView
import java.util.Locale
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Beacons, geofences and the preview video (J13, J14, J15). */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ServicesTest : WithContentServer() {
    /**
     * Both getters read again on every access, so a waitFor lambda sees notifications posted after
     * it was created.
     */
    private val application get() = TestHost.application()
    private val notifications get() = shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications

    /** The activity a notification opens, as its pending intent holds it. */
    private fun opens(notification: android.app.Notification): Intent =
        shadowOf(notification.contentIntent).savedIntents.last()

    @Test
    fun theBeaconSwitchChecksBluetoothThenMonitorsAndARangedBeaconPostsItsResource() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val switch = main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_item_beacon_switch)
            .actionView!!.findViewById<Switch>(R.id.beacon_switch)

        // The package manager has no Bluetooth LE feature yet, so checking the switch shows a
        // dialog, turns the switch back off and stores false.
        switch.isChecked = true
        assertTrue("No Bluetooth" in TestHost.visibleTexts((ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).window!!.decorView))
        assertFalse(switch.isChecked)
        assertFalse(preferences.getBeaconSwitchChecked())

        // With the feature present and the adapter on, the same check stays set, is stored and
        // shows a toast.
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        application.getSystemService(BluetoothManager::class.java).adapter.enable()
        switch.isChecked = true
        assertTrue(switch.isChecked)
        assertTrue(preferences.getBeaconSwitchChecked())
        assertEquals("Looking for beacons", ShadowToast.getTextOfLatestToast())

        // The region has only its first identifier, with major and minor left null.
        val region = Region("backgroundRegion", Identifier.parse("F7826DA6-4FA2-4E98-8024-BC5B71E0893E"), null, null)
        // Entering the region comes before ranging, and `single()` requires exactly one ranging
        // notifier to be registered.
        application.beaconService.didEnterRegion(region)
        // Builds a beacon with the same identifier in lower case, the given major and minor 7.
        val ranged = { major: String -> Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2(major).setId3("7").build() }
        BeaconManager.getInstanceForApplication(application).rangingNotifiers.single().didRangeBeaconsInRegion(listOf(ranged("1")), region)
        assertTrue(TestHost.waitFor { notifications.isNotEmpty() })
        // Major 1 matches resource 400, whose title and text become the notification's title and
        // text.
        val found = notifications.single()
        assertEquals("Museum of Füssen", found.extras.getString("android.title"))
        assertEquals("The beacon at the entrance.", found.extras.getString("android.text"))
        assertEquals(ResourceContentActivity::class.java.name, opens(found).component!!.className)
        assertEquals(400L, opens(found).getLongExtra(IntentParameters.ResId.name, -1))

        // Major 9 matches no resource, so a generic "Beacon" notification that opens MainActivity
        // appears. Because `single()` still holds, it replaced the previous notification instead
        // of adding one.
        BeaconManager.getInstanceForApplication(application).rangingNotifiers.single().didRangeBeaconsInRegion(listOf(ranged("9")), region)
        assertTrue(TestHost.waitFor { notifications.single().extras.getString("android.title") == "Beacon" })
        assertEquals(MainActivity::class.java.name, opens(notifications.single()).component!!.className)

        switch.isChecked = false
        assertEquals("No longer looking for beacons", ShadowToast.getTextOfLatestToast())
        assertFalse(preferences.getBeaconSwitchChecked())
    }

    @Test
    fun geofenceResourcesBecomeRemindersWhoseTransitionNotifiesOnce() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val client = LocationServices.getGeofencingClient(application)
        assertTrue(TestHost.waitFor { client.registered.size == 2 })
        // Sorting by latitude puts the lower geofence first, so the southern one is the farewell
        // and the northern one is the welcome.
        val (farewell, welcome) = client.registered.values.sortedBy { it.first.latitude }.map { it.first }
        assertEquals(47.5696, welcome.latitude, 1e-9)
        assertEquals(250f, welcome.radius)
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, welcome.transitionTypes)
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, farewell.transitionTypes)

        fun transit(geofence: Geofence): android.app.Notification {
            // The device's location service sends the geofence's intent with the transition.
            val transition = Intent(shadowOf(client.registered[geofence.requestId]!!.second).savedIntent)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, geofence.transitionTypes)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, arrayListOf(geofence.requestId))
            // The receiver only schedules work: the job with id 573 must be pending afterwards.
            GeofenceBroadcastReceiver().onReceive(application, transition)
            assertTrue(application.getSystemService(JobScheduler::class.java).allPendingJobs.any { it.id == 573 })

            // The scheduler runs the job's work.
            repeat(2) {
                val service = Robolectric.buildService(GeofenceTransitionsJobIntentService::class.java).create().get()
                GeofenceTransitionsJobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                    .apply { isAccessible = true }.invoke(service, transition)
            }
            return notifications.single()
        }
        val notification = transit(welcome)
        assertEquals("Welcome to Füssen", notification.extras.getString("android.title"))
        assertEquals(300L, opens(notification).getLongExtra(IntentParameters.ResId.name, -1))
        assertEquals(30L, opens(notification).getLongExtra(IntentParameters.ObjectTypeId.name, -1))
        // After the farewell transition there is still only one notification, and it now opens
        // resource 301.
        assertEquals(301L, opens(transit(farewell)).getLongExtra(IntentParameters.ResId.name, -1))
    }

    @Test
    fun thePreviewPlaysAndClosesAtItsEndOrWhenThePlayerFails() {
        val preview = Robolectric.buildActivity(YouTubeActivity::class.java).setup().get()
        // With a full setup, the preview activity finishes by itself.
        assertTrue(TestHost.waitFor { preview.isFinishing })

        // This activity is only created, so nothing else can finish it before the failure callback
        // runs.
        val failing = Robolectric.buildActivity(YouTubeActivity::class.java).create().get()
        failing.onInitializationFailure(null, null)
        assertTrue(failing.isFinishing)
    }

    @Test
    fun theVideoLanguageIsGermanItalianOrElseEnglish() {
        // Sets the default locale and then asks a new LocaleUtil for its language. A locale
        // outside de, en and it, such as fr, falls back to en.
        val video = { language: String ->
            Locale.setDefault(Locale(language))
            LocaleUtil(arrayOf("de", "en", "it"), "en").getSupportedContwiseLanguage()
        }
        try {
            assertEquals(listOf("de", "it", "en", "en"), listOf("de", "it", "en", "fr").map(video))
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion fails.
            Locale.setDefault(Locale.ENGLISH)
        }
    }
}
