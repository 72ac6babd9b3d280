/*
 * Drives MapActivity and CategoriesSelectionActivity under Robolectric against the content server
 * from WithContentServer, and checks what ends up in the MapView's bundles rather than what is
 * drawn. The helper `source` reads the features a bundle handed to its GeoJSON source, and `shown`
 * pairs each bundle feature's resource id with its line or icon opacity, so one selected route
 * reads as opacity 1 and the others as 0. The app loads in the background and posts back to the
 * main thread, so every check of loaded data polls through TestHost.waitFor. Preferences set
 * before an activity is built, or set through its dialogs, are read back with the project's
 * extension getters.
 */
package at.torvaria.viaclaudiaaugustaapp

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.extenstion.setBookmarkHashLink
import at.torvaria.mapboxlibrary.DynamicSvgIconManager
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import at.torvaria.viaclaudiaaugustaapp.extenstion.getSelectedDirectionsProfile
import at.torvaria.viaclaudiaaugustaapp.extenstion.getSelectedRootResource
import at.torvaria.viaclaudiaaugustaapp.view.MapView
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.MainActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.ResourceContentActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.map.CategoriesSelectionActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.map.MapActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.leinardi.android.speeddial.SpeedDialView
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog

/** The map's layers, actions and category selection (J10, J11, J12) on the Mapbox stand-in. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MapTest : WithContentServer() {

    /**
     * The default intent carries no marker location and no resource id. `setup()` drives the
     * activity through create, start and resume before it is returned.
     */
    private fun openMap(intent: Intent = Intent(TestHost.application(), MapActivity::class.java)): MapActivity =
        Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()

    /**
     * Looks the view up by id on every access, so it always gives the map view of the activity it
     * is called on.
     */
    private val MapActivity.map get() = findViewById<MapView>(R.id.map_view)

    /** The features that reached the map, by bundle: each bundle's source is the one it adds to the style. */
    private fun MapView.source(bundle: String) = (mapboxBundleList[bundle]!!.source as GeoJsonSource).featureCollection?.features().orEmpty()

    /** The resource ids of a bundle's features, each with its line or icon opacity. */
    private fun MapView.shown(bundle: String) = mapboxBundleList[bundle]!!.features.map { (bound, feature) ->
        bound.resource?.id to (feature.getNumberProperty(MapView.FeatureAttributeKey.LINE_OPERCITY)
            ?: feature.getNumberProperty(MapView.FeatureAttributeKey.ICON_OPACITY)).toFloat()
    }

    @Test
    fun theMapShowsRoutesHighlightsAndTheBookmarkLayerAndGoesToTheResourceFromItsContent() {
        // The bookmark hash link is set before any activity is built.
        preferences.edit().setBookmarkHashLink("VCA-2024")
        // The start loads the mandator's SVG icon set.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // waitFor gives up after its ten-second default and returns false, so the test fails here
        // if icon 1 never renders at 230 by 230.
        assertTrue(TestHost.waitFor { DynamicSvgIconManager.getInstance(TestHost.application()).getIconBitmap(1, 230, 230) != null })
        // The marker at latitude 47.5696, longitude 10.7004 comes back later as the camera target
        // and as the first point of the highlighted line, and resource 100 comes back as a
        // clustered marker.
        val intent = Intent(TestHost.application(), MapActivity::class.java)
            .putExtra(IntentParameters.MarkerLocationLat.name, 47.5696).putExtra(IntentParameters.MarkerLocationLng.name, 10.7004)
            .putExtra(IntentParameters.ResId.name, 100L)
        val controller = Robolectric.buildActivity(MapActivity::class.java, intent).setup()
        val map = controller.get().map
        // All three counts must hold in the same poll: 3 lines, 5 unclustered markers and 2
        // clustered markers.
        assertTrue(TestHost.waitFor {
            map.source(MapView.MapboxBundleIdentifier.POLYLINE).size == 3 && map.source(MapView.MapboxBundleIdentifier.UNCLUSTERED_MARKER).size == 5 && map.source(MapView.MapboxBundleIdentifier.CLUSTERED_MARKER).size == 2
        })

        val lines = map.shown(MapView.MapboxBundleIdentifier.POLYLINE)
        // Route 200 is the selected root resource, so its line is fully opaque. Route 201 is
        // present at opacity 0, route 202 is not in the bundle at all, and one line with no
        // resource is drawn at opacity 1.
        assertTrue((200L to 1f) in lines)
        assertTrue((201L to 0f) in lines)
        assertFalse(lines.any { it.first == 202L })
        assertTrue((null to 1f) in lines)
        assertEquals(200L, preferences.getSelectedRootResource())
        // `single` throws if no polyline, or more than one, has this colour, so exactly one line
        // is highlighted.
        val highlighted = map.source(MapView.MapboxBundleIdentifier.POLYLINE).single { it.getStringProperty("line-color") == "#e99900" }
        // Point takes longitude first, so this is the marker's position from the intent.
        assertEquals(Point.fromLngLat(10.7004, 47.5696), (highlighted.geometry() as LineString).coordinates().first())

        // Resources 100 and 102 are in both marker bundles. The unclustered set also holds 101,
        // 501 and one feature with no resource.
        assertEquals(setOf(100L, 102L), map.mapboxBundleList[MapView.MapboxBundleIdentifier.CLUSTERED_MARKER]!!.features.keys.mapNotNull { it.resource?.id }.toSet())
        assertEquals(setOf(null, 101L, 100L, 102L, 501L), map.shown(MapView.MapboxBundleIdentifier.UNCLUSTERED_MARKER).map { it.first }.toSet())
        assertEquals(47.5696, map.mapboxMap.cameraPosition.target.latitude, 1e-9)
        // A delta of 0.0 requires the zoom to be exactly 15.
        assertEquals(15.0, map.mapboxMap.cameraPosition.zoom, 0.0)
        assertTrue("gs-marker-ic_startpunkt.png" in map.images)
        // `associate` keeps the last value for a repeated key, so each resource id, or null, maps
        // to a single icon name.
        val icons = map.mapboxBundleList[MapView.MapboxBundleIdentifier.UNCLUSTERED_MARKER]!!.features.entries
            .associate { (bound, feature) -> bound.resource?.id to feature.getStringProperty(MapView.FeatureAttributeKey.ICON_IMAGE) }
        assertEquals("gs-marker-start_EA952C", icons[null])
        assertEquals("gs-marker-ziel_EA952C", icons[501L])
        // Only the prefix is fixed for resource 101; the rest of the icon name may vary.
        assertTrue(icons[101L]!!.startsWith("gs-marker-#FFFFFF-#C81E1E-1-standard"))
        // Every icon name a feature refers to must also have been added to the map's images.
        assertTrue(map.images.keys.containsAll(listOf(icons[null], icons[501L], icons[101L])))

        // Closing the location dialog resumes the map, which does not ask again.
        val asked = shadowOf(controller.get()).lastRequestedPermission
        controller.pause().resume()
        assertSame(asked, shadowOf(controller.get()).lastRequestedPermission)
    }

    @Test
    fun aTapOpensTheFeaturesSheetWhoseRouteButtonRoutesFromTheUser() {
        // The permission is granted before the map opens, so the simulated location below can
        // reach it.
        shadowOf(TestHost.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = openMap()
        val map = activity.map
        assertTrue(TestHost.waitFor { map.source(MapView.MapboxBundleIdentifier.CLUSTERED_MARKER).size >= 2 })
        val sheetView = activity.findViewById<android.widget.LinearLayout>(R.id.bottom_sheet)
        // The sheet's top equals its parent's height, so the sheet starts entirely below the
        // visible area.
        assertEquals((sheetView.parent as android.view.View).height, sheetView.top)
        // At zoom 14 on the marker, the tap at 47.5697, 10.7005 is only 0.0001 degrees away from
        // the marker at 47.5696, 10.7004.
        map.mapboxMap.cameraPosition = com.mapbox.mapboxsdk.camera.CameraPosition.Builder().target(LatLng(47.5696, 10.7004)).zoom(14.0).build()

        map.onMapClick(LatLng(47.5697, 10.7005))
        val sheet = BottomSheetBehavior.from(activity.findViewById<android.widget.LinearLayout>(R.id.bottom_sheet))
        assertTrue(TestHost.waitFor { sheet.state == BottomSheetBehavior.STATE_EXPANDED })
        assertEquals("Roman milestone", activity.findViewById<TextView>(R.id.tv_simply_resource_row_title).text)

        // `nextStartedActivity` takes the intent off the shadow's queue, so each started activity
        // can be checked only once.
        activity.findViewById<android.view.View>(R.id.linear_layout_resourc).performClick()
        val content = shadowOf(TestHost.application()).nextStartedActivity
        assertEquals(ResourceContentActivity::class.java.name, content.component!!.className)
        assertEquals(100L, content.getLongExtra(IntentParameters.ResId.name, -1))

        // The fix is at 47.0, 10.0, with its time set to now.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.0; longitude = 10.0; time = System.currentTimeMillis() }
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(here)
        // The route button is only pressed once the map holds this location as its origin.
        assertTrue(TestHost.waitFor { map.originLocation.value != null })
        activity.findViewById<android.view.View>(R.id.button_route_to_resource).performClick()
        assertTrue(TestHost.waitFor { map.source(MapView.MapboxBundleIdentifier.DIRECTION).isNotEmpty() })
        val route = map.source(MapView.MapboxBundleIdentifier.DIRECTION).single().geometry() as LineString
        // The route runs from the user's fix straight to the tapped marker, both given longitude
        // first.
        assertEquals(listOf(Point.fromLngLat(10.0, 47.0), Point.fromLngLat(10.7004, 47.5696)), route.coordinates())
        // This test stores no profile, and the request goes out with the driving profile.
        assertTrue(server.requests.any { it.startsWith("/directions/v5/mapbox/driving/") })
        assertEquals(com.mapbox.mapboxsdk.location.modes.CameraMode.TRACKING, map.mapboxMap.locationComponent.cameraMode)
    }

    @Test
    fun theSpeedDialStoresTheProfileChangesTheRouteReturnsToItAndOpensTheCategories() {
        shadowOf(TestHost.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = openMap()
        val map = activity.map
        val speedDial = activity.findViewById<SpeedDialView>(R.id.speed_dial)
        // Without marker extras the map settles at two lines. The dial must have all four actions
        // before any of them is pressed.
        assertTrue(TestHost.waitFor { map.source(MapView.MapboxBundleIdentifier.POLYLINE).size == 2 && speedDial.actionItems.size == 4 })
        // Opens the dial and clicks the button inside the labelled item with this id. `waitFor {
        // true }` then runs the main looper for 50 ms and returns at once.
        fun action(id: Int) {
            speedDial.open()
            speedDial.findViewById<com.leinardi.android.speeddial.FabWithLabelView>(id).fab.performClick()
            TestHost.waitFor { true }
        }
        // Clicks row `item` of the newest dialog's list, which must be an androidx AlertDialog or
        // the cast throws.
        fun choose(item: Int) {
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
            TestHost.waitFor { true }
        }

        action(R.id.fab_routing_settings)
        // Row 0 of the routing settings is stored as "walking".
        choose(0)
        assertEquals("walking", preferences.getSelectedDirectionsProfile())

        action(R.id.fab_change_route)
        // Row 1 of the route choice makes 201 the root resource, so the two routes swap opacities.
        choose(1)
        assertEquals(201L, preferences.getSelectedRootResource())
        assertTrue((201L to 1f) in map.shown(MapView.MapboxBundleIdentifier.POLYLINE))
        assertTrue((200L to 0f) in map.shown(MapView.MapboxBundleIdentifier.POLYLINE))

        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.5; longitude = 11.3; time = System.currentTimeMillis() }
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(here)
        assertTrue(TestHost.waitFor { map.originLocation.value != null })
        // The walking profile chosen above shows up in the directions request path.
        action(R.id.fab_return_to_viaclaudia)
        assertTrue(TestHost.waitFor { map.source(MapView.MapboxBundleIdentifier.DIRECTION).isNotEmpty() })
        val route = map.source(MapView.MapboxBundleIdentifier.DIRECTION).single().geometry() as LineString
        // The return route ends at 11.3548, 46.4983, not at the user's fix of 11.3, 46.5.
        assertEquals(Point.fromLngLat(11.3548, 46.4983), route.coordinates().last())
        assertTrue(server.requests.any { it.startsWith("/directions/v5/mapbox/walking/") })

        action(R.id.fab_category_selection)
        assertEquals(CategoriesSelectionActivity::class.java.name, shadowOf(TestHost.application()).nextStartedActivity.component!!.className)
    }

    @Test
    fun categoriesThatDoNotLoadShowTheWarning() {
        // The server is stopped before the activity is built, so the category load fails from its
        // first request.
        server.stop()
        val top = Robolectric.buildActivity(CategoriesSelectionActivity::class.java).setup().get()
        assertTrue(TestHost.waitFor { top.findViewById<android.view.View>(R.id.ib_error_warning).isShown })
    }

    @Test
    fun categoriesAreChosenLevelByLevelAndTheirResourcesReachTheMap() {
        val top = Robolectric.buildActivity(CategoriesSelectionActivity::class.java).setup().get()
        val topRows = top.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(TestHost.waitFor { "On the way" in TestHost.visibleTexts(topRows) })
        // Only rows that are currently attached are searched, so the row must be on screen.
        val parent = (0 until topRows.childCount).map { topRows.getChildAt(it) }.first { "On the way" in TestHost.visibleTexts(it) }
        parent.performClick()
        val next = shadowOf(TestHost.application()).nextStartedActivity
        // The tapped parent opens the next level with category id 5.
        assertEquals(5L, next.getLongExtra(IntentParameters.CatId.name, -1))

        // The intent from the tap builds the next level, so it carries that category id.
        val level = Robolectric.buildActivity(CategoriesSelectionActivity::class.java, next).setup().get()
        val rows = level.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(TestHost.waitFor { "Bike service" in TestHost.visibleTexts(rows) })
        // Both lambdas look the row up again on each call, so they follow rebinding.
        val row = { name: String -> (0 until rows.childCount).map { rows.getChildAt(it) }.first { name in TestHost.visibleTexts(it) } }
        val checkBox = { name: String -> row(name).findViewById<android.widget.CheckBox>(R.id.checkbox_category) }
        checkBox("Bike service").performClick()
        // Inns is clicked twice, which leaves it unchecked.
        checkBox("Inns").performClick()
        checkBox("Inns").performClick()
        // Scrolling binds the checked row anew to the unchecked one.
        rows.adapter!!.bindViewHolder(rows.getChildViewHolder(row("Bike service")), rows.getChildAdapterPosition(row("Inns")))
        // Only the one id "51" is stored: the rebind must not carry the checked state over to
        // Inns.
        assertEquals(setOf("51"), preferences.getStringSet("gs_app_selected_category", null))

        val map = openMap().map
        // With the category chosen, resource 500 reaches the clustered markers and 501 does not.
        assertTrue(TestHost.waitFor { map.mapboxBundleList[MapView.MapboxBundleIdentifier.CLUSTERED_MARKER]!!.features.keys.any { it.resource?.id == 500L } })
        assertFalse(map.mapboxBundleList[MapView.MapboxBundleIdentifier.CLUSTERED_MARKER]!!.features.keys.any { it.resource?.id == 501L })
    }
}
