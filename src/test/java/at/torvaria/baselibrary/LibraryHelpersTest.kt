/*
 * Runs the shared libraries' helpers under Robolectric against a plain Application. It covers
 * asset and JSON reading, validation rules, the update check, map layer configs, and the date,
 * string, JSON, bundle and LiveData helpers. It also covers permission requests and the offline
 * plugin's models, each checked by its observable results.
 */
package at.torvaria.baselibrary

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import at.torvaria.baselibrary.dao.util.DateFormat
import at.torvaria.baselibrary.dao.util.XmlDateConverter
import at.torvaria.baselibrary.extenstion.findStringsInText
import at.torvaria.baselibrary.extenstion.formatOrNull
import at.torvaria.baselibrary.extenstion.getAsLongOrNull
import at.torvaria.baselibrary.extenstion.getLongOrNull
import at.torvaria.baselibrary.extenstion.getStringOrNull
import at.torvaria.baselibrary.extenstion.indexesOf
import at.torvaria.baselibrary.extenstion.isValidEmail
import at.torvaria.baselibrary.extenstion.toColorHex
import at.torvaria.baselibrary.extenstion.zip
import at.torvaria.baselibrary.extenstion.zipLiveData
import at.torvaria.baselibrary.service.FileManager
import at.torvaria.baselibrary.service.FileService
import at.torvaria.baselibrary.simplevalidation.Rules.PasswordRule
import at.torvaria.baselibrary.simplyappupdatemanager.SimplyAppUpdateManager
import at.torvaria.baselibrary.util.LocalizedString
import at.torvaria.baselibrary.util.PermissionUtils
import at.torvaria.baselibrary.util.TimeSpan
import at.torvaria.baselibrary.util.requestUseCameraPermission
import at.torvaria.mapboxlibrary.extenstion.isLineString
import at.torvaria.mapboxlibrary.extenstion.isPoint
import at.torvaria.mapboxlibrary.model.MapLayerConfig
import at.torvaria.mapboxlibrary.model.getAvailableLayers
import at.torvaria.mapboxlibrary.model.getDefaultCenterAndZoom
import at.torvaria.mapboxlibrary.model.getMinMaxZoom
import at.torvaria.mapboxlibrary.model.getTileUrl
import com.google.gson.JsonParser
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition
import com.mapbox.mapboxsdk.plugins.locationlayer.camera.LatLngAnimator
import com.mapbox.mapboxsdk.plugins.offline.model.NotificationOptions
import com.mapbox.mapboxsdk.plugins.offline.model.OfflineDownloadOptions
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import nlab.com.simplevalidation.Rules.ConfirmationRule
import nlab.com.simplevalidation.Rules.EmailRule
import nlab.com.simplevalidation.Rules.LengthRule
import nlab.com.simplevalidation.Rules.RegexRule
import nlab.com.simplevalidation.Rules.RequireRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The in-house libraries' calls that the app does not all make (L4 to L10). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryHelpersTest {
    private val context = RuntimeEnvironment.getApplication()

    data class Place(val name: String, val zoom: List<Int>)

    @Test
    fun fileManagerReadsHtmlPerLocaleWithTheEnglishFallbackImagesJsonAndText() {
        val files = FileManager(context)
        try {
            // The German locale finds the German page; French has none, so the English page is the
            // fallback.
            Locale.setDefault(Locale.GERMAN)
            assertTrue(files.getHtmlFileForLocale("about_us")!!.contains("Impressum"))
            Locale.setDefault(Locale.FRENCH)
            assertTrue(files.getHtmlFileForLocale("about_us")!!.contains("Imprint"))
            // A missing page gives an empty string, while missing images and files give null.
            assertEquals("", files.getHtmlFileForLocale("nothing"))
        } finally {
            // Runs even when an assertion fails, so the English default is back for later tests.
            Locale.setDefault(Locale.ENGLISH)
        }
        assertNotNull(files.loadImage("images/pin.png"))
        assertNull(files.loadImage("images/none.png"))
        assertEquals("{\"name\": \"Füssen\", \"zoom\": [3, 18]}", files.readFile("data/place.json"))
        assertNull(files.readFile("data/none.json"))
        // readJsonFile takes the path without .json and parses the same asset into Place.
        assertEquals(Place("Füssen", listOf(3, 18)), FileService(context).readJsonFile("data/place", Place::class.java))
    }

    @Test
    fun validationRulesCheckTheirFields() {
        // Builds an EditText holding the given text, which is the input every rule reads.
        val field = { text: String -> EditText(context).apply { setText(text) } }
        assertFalse(RequireRule(field("")).validation())
        // A lone space passes, so RequireRule does not trim.
        assertTrue(RequireRule(field(" ")).validation())
        assertTrue(EmailRule(field("info@example.org")).validation())
        assertFalse(EmailRule(field("info@")).validation())
        // With bounds 3 and 5, three characters pass and six fail.
        assertTrue(LengthRule(field("abc"), 3, 5).validation())
        assertFalse(LengthRule(field("abcdef"), 3, 5).validation())
        // The pattern only has to match part of the text: the digits inside pass, while text with
        // no digits fails.
        assertTrue(RegexRule(field("A-12"), "[0-9]+").validation())
        assertFalse(RegexRule(field("A-"), "[0-9]+").validation())
        assertTrue(ConfirmationRule(field("secret"), field("secret")).validation())
        assertFalse(ConfirmationRule(field("secret"), field("Secret")).validation())
        // The two passwords differ only in the capital first letter, which PasswordRule requires.
        assertTrue(PasswordRule(field("Roman2024")).validation())
        assertFalse(PasswordRule(field("roman2024")).validation())
    }

    @Test
    fun theUpdateCheckEndsInFailureWithoutAPlayStore() {
        // A plain Activity in the test environment, with no store app to answer the update
        // request.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        SimplyAppUpdateManager.create(activity, object : SimplyAppUpdateManager.OnEventListener {
            override fun onDownloadComplete(manager: SimplyAppUpdateManager.Manager) { events.add("downloaded") }
            override fun onFailure() { events.add("failure") }
            override fun onReady() { events.add("ready") }
        })
        // Polls while no event has arrived, for up to 100 rounds of 50 ms idling plus 20 ms sleep,
        // about 7 s in all.
        repeat(100) { if (events.isEmpty()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) } }
        // Exactly one failure arrives, and no ready or download event.
        assertEquals(listOf("failure"), events)
    }

    @Test
    fun mapLayerConfigsGiveTileUrlsCentreZoomAndAvailableLayers() {
        // Two configs share the id summer; the first one supplies the zoom range and the name, and
        // both supply tile URLs.
        val layers = listOf(
            MapLayerConfig("summer", "Summer", 8, 18, "png", folderName = "summer", defaultZoom = 12),
            MapLayerConfig("summer", "Summer again", 5, 10, "png", tileUrl = "http://127.0.0.1/", folderName = "s", scheme = MapLayerConfig.SCHEME_XYZ),
            MapLayerConfig("ortho", "Orthophoto", 10, 19, "jpg", tileUrl = "http://127.0.0.1/ortho/{z}/{x}/{y}.jpg")
        )
        // Without tileUrl, the base URL plus the folder name is used with the tms scheme and
        // z/x/y. With tileUrl and SCHEME_XYZ, the folder is appended to tileUrl and x and y swap
        // to z/y/x.
        assertEquals(listOf("${MapLayerConfig.CONTWISE_MAP_LAYER_BASE_URL}summer/{z}/{x}/{y}.png" to "tms", "http://127.0.0.1/s/{z}/{y}/{x}.png" to "xyz"), layers.getTileUrl("summer"))
        // A tileUrl that already holds the placeholders is used unchanged, and the scheme defaults
        // to tms.
        assertEquals(listOf("http://127.0.0.1/ortho/{z}/{x}/{y}.jpg" to "tms"), layers.getTileUrl("ortho"))
        assertEquals(12, layers.getDefaultCenterAndZoom("summer").second)
        // An unknown id gets the default centre at latitude 47.
        assertEquals(47.0, layers.getDefaultCenterAndZoom("none").first.latitude, 0.0)
        // Summer takes 8 to 18 from its first config rather than the second's 5 to 10; an unknown
        // id gets 8 to 17.
        assertEquals(8 to 18, layers.getMinMaxZoom("summer"))
        assertEquals(8 to 17, layers.getMinMaxZoom("none"))
        // Gives one entry per id in first-seen order, keeping the first config's name.
        assertEquals(listOf("summer" to "Summer", "ortho" to "Orthophoto"), layers.getAvailableLayers())
        assertTrue(Feature.fromGeometry(Point.fromLngLat(1.0, 2.0)).isPoint())
        assertTrue(Feature.fromGeometry(LineString.fromLngLats(listOf(Point.fromLngLat(1.0, 2.0)))).isLineString())
        assertFalse(Feature.fromGeometry(Point.fromLngLat(1.0, 2.0)).isLineString())
    }

    @Test
    fun parsingAndFormattingHelpers() {
        val converter = XmlDateConverter()
        // Parses the text, with its day name and numeric offset, into epoch milliseconds.
        val date = converter.read("Tue, 15 Dec 2026 06:15:23 +0000")
        assertEquals(1797315323000L, date.time)
        assertEquals(date, converter.read(converter.write(date)))

        // UTC and English fix the day boundary and the month name that SMALL prints as day, dot,
        // full month name, year.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        Locale.setDefault(Locale.ENGLISH)
        assertEquals("15. December 2026", DateFormat.SMALL.asSimpleDateFormat().format(date))
        // inS and inMs differ by a factor of 1000, and a week is seven days.
        assertEquals(TimeSpan.ONE_DAY.inS * 1000, TimeSpan.ONE_DAY.inMs)
        assertEquals(TimeSpan.ONE_WEEK.inMs, 7 * TimeSpan.ONE_DAY.inMs)
        assertEquals("Loading…", LocalizedString.Loading.toString(context))
    }

    @Test
    fun stringJsonBundleAndLiveDataHelpers() {
        assertTrue("a.b@example.org".isValidEmail())
        // A domain without a dotted suffix fails.
        assertFalse("a.b@example".isValidEmail())
        assertEquals("2 km", "%d km".formatOrNull(2))
        // A mismatched argument gives null instead of throwing.
        assertNull("%d km".formatOrNull("two"))
        // Returns the start index of every occurrence: ab at 0 and 3 in abcab.
        assertEquals(listOf(0, 3), "abcab".indexesOf("ab")!!.toList())
        // Returns the occurrences of any searched string in text order: b at 1, a at 3, b at 4.
        assertEquals(listOf("b", "a", "b"), "xbyab".findStringsInText("a", "b"))

        val json = JsonParser.parseString("{\"id\": 7, \"name\": null}").asJsonObject
        assertEquals(7L, json["id"].getAsLongOrNull())
        assertNull(json["name"].getAsLongOrNull())

        val bundle = Bundle().apply { putLong("id", 5); putLong("none", -1); putString("text", "x") }
        assertEquals(5L, bundle.getLongOrNull("id"))
        // A stored -1 counts as absent, just like a missing key.
        assertNull(bundle.getLongOrNull("none"))
        assertNull(bundle.getStringOrNull("missing"))

        val names = MutableLiveData<String>()
        val counts = MutableLiveData<Int>()
        val pairs = mutableListOf<Pair<String, Int>>()
        (names zip counts).observeForever { pairs.add(it) }
        names.value = "a"
        counts.value = 1
        names.value = "b"
        // Setting names to a alone emits nothing; counts 1 then gives (a, 1), and names b gives
        // (b, 1) with the last count.
        assertEquals(listOf("a" to 1, "b" to 1), pairs)

        // The third source holds null, and the zipped value keeps only the non-null values b and
        // 1.
        val zipped = zipLiveData(names, counts, MutableLiveData<Int?>(null))
        zipped.observeForever { }
        assertEquals(listOf<Any>("b", 1), zipped.value)
        // Prints six zero-padded hex digits behind #, so 0x00003366 becomes #003366.
        assertEquals("#003366", 0x00003366.toColorHex())
    }

    @Test
    fun permissionsAreAskedForOrFound() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        assertFalse(PermissionUtils.hasFineLocationPermission(activity))
        PermissionUtils.requestFineLocationPermission(activity)
        // The shadow records the last request, and its code must be the FINE_LOCATION request
        // code.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(PermissionUtils.PermissionRequestCode.FINE_LOCATION.code, request.requestCode)
        shadowOf(context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // A permission granted on the application shadow is what hasFineLocationPermission sees.
        assertTrue(PermissionUtils.hasFineLocationPermission(activity))

        // A due rationale shows first, as the snackbar's message.
        activity.setContentView(FrameLayout(activity))
        // With a rationale due for CAMERA, both the extension and PermissionUtils show the camera
        // rationale text in a snackbar.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA, true)
        activity.requestUseCameraPermission()
        // Idling the main looper lets the snackbar be shown and found.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(context.getString(R.string.permission_rationale_camera),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        // A fresh content view replaces the first one, so the second lookup reads what
        // PermissionUtils shows.
        activity.setContentView(FrameLayout(activity))
        PermissionUtils.requestUseCameraPermission(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(context.getString(R.string.permission_rationale_camera),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    @Test
    fun offlinePluginModelsBuildCompareAndTravelThroughAParcel() {
        // returnActivity, contentTitle and contentText are required, as the failing build below
        // shows.
        val notification = NotificationOptions.builder().smallIconRes(7).returnActivity("Main").contentTitle("Map").contentText("Loading").build()
        val definition = OfflineTilePyramidRegionDefinition("mapbox://styles/outdoors", 8.0, 14.0, 2f)
        val options = OfflineDownloadOptions.builder().definition(definition).notificationOptions(notification)
            .metadata(byteArrayOf(1, 2)).regionName("Füssen").build()
        assertEquals(-1L, options.regionId())
        assertEquals(options, options.toBuilder().build())
        // Progress takes part in equality, so a copy with changed progress differs.
        assertNotEquals(options, options.toBuilder().progress(50).build())
        val missing = runCatching { NotificationOptions.builder().smallIconRes(7).build() }.exceptionOrNull()!!
        assertEquals("Missing required properties: returnActivity contentTitle contentText", missing.message)

        val parcel = Parcel.obtain()
        parcel.writeParcelable(options, 0)
        // Rewinds the parcel so reading starts at the written options.
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<OfflineDownloadOptions>(OfflineDownloadOptions::class.java.classLoader)
        assertEquals(options, back)
        assertEquals("Füssen", back!!.regionName())

        val animator = LatLngAnimator(LatLng(47.0, 10.0), LatLng(48.0, 12.0))
        animator.interpolator = android.view.animation.LinearInterpolator()
        // With the linear interpolator at 0.25, latitude is 47 + 0.25 × 1 = 47.25 and longitude is
        // 10 + 0.25 × 2 = 10.5.
        animator.setCurrentFraction(0.25f)
        assertEquals(LatLng(47.25, 10.5), animator.animatedValue)
        assertEquals(LatLng(48.0, 12.0), animator.target)
    }
}
