/*
 * Shows a map screen with several layers: route polylines, highlight resources, infrastructure
 * from the selected categories, and bookmark content. From it the user can switch the route, the
 * travel profile and the categories, and can route to a tapped resource. onCreate inflates the map
 * and wires up the speed dial and the bottom sheet. On first creation it starts background loads
 * on the view model, and it registers observers that pass each loaded result to mapView under a
 * group identifier. Two preference values, the selected directions profile and the selected root
 * resource, steer routing and decide which route polyline is visible. onResume clears and reloads
 * the infrastructure group, and each lifecycle callback overridden here is forwarded to mapView.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.map

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

import at.torvaria.baselibrary.dao.model.map.GeoObject
import at.torvaria.baselibrary.dao.model.map.Marker
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.allPositions
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.dao.model.resource.allFunctional
import at.torvaria.baselibrary.dao.model.resource.getById
import at.torvaria.baselibrary.extenstion.getBookmarkHashLink
import at.torvaria.baselibrary.extenstion.getLongOrNull
import at.torvaria.baselibrary.extenstion.isNullOrMinusOne
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.extenstion.setImageURI
import at.torvaria.baselibrary.util.requestFineLocationPermission
import at.torvaria.baselibrary.util.PermissionUtils
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import at.torvaria.viaclaudiaaugustaapp.extenstion.getSelectedDirectionsProfile
import at.torvaria.viaclaudiaaugustaapp.extenstion.getSelectedRootResource
import at.torvaria.viaclaudiaaugustaapp.extenstion.setSelectedDirectionsProfile
import at.torvaria.viaclaudiaaugustaapp.extenstion.setSelectedRootResource
import at.torvaria.viaclaudiaaugustaapp.view.GeoObjectBoundResource
import at.torvaria.viaclaudiaaugustaapp.view.MapView
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.ResourceContentActivity

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.api.directions.v5.DirectionsCriteria
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback

import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.UUID

import org.jetbrains.anko.doAsync

class MapActivity : KodeinAppCompatActivity(), OnMapReadyCallback, MapView.OnMapClickListener {

    /**
     * String keys that tag everything added to mapView, so that one group can be shown, hidden or
     * removed as a unit. INFRASTRUCTURE holds the category results and is removed and reloaded in
     * onResume. ROOT_ROUTE holds the route polylines, and only one of them is made visible.
     * BOOKMARK holds the bookmark polyline, pins and linked resources, which all share one
     * visibility rule.
     */
    class MapboxGroupIdentifier {
        companion object {
            val INFRASTRUCTURE = "infrastructure"
            val ROOT_ROUTE = "root-route"

            val HIGHLIGHTS = "highlights"
            val SELECTED_RES = "selected-res"
            val BOOKMARK = "bookmark"
        }
    }

    /**
     * The view model comes from Kodein, keyed with this activity as a FragmentActivity. It runs
     * the load calls and exposes the observable results that the observers below react to.
     */
    private val viewModel by with(this as FragmentActivity).instance<MapViewModel>()
    private lateinit var pref: SharedPreferences

    /**
     * Assigned in onCreate and used by onMapClick to expand the sheet, so onMapClick relies on
     * onCreate having run first.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>

    /**
     * Route id of the loaded bookmark. It is set only when a bookmark arrives with at least one
     * highlight resource and stays null until then. Every BOOKMARK visibility check compares it
     * with the stored selected root resource.
     */
    var routeResourceId : Long? = null


    private var toolbar: Toolbar? = null
    /**
     * Lives only in this activity instance and is not written to the saved state bundle, so a
     * recreated activity may ask again.
     */
    private var locationPermissionRequested = false

    private lateinit var mapView : MapView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Mapbox SDK is initialised with the access token before setContentView inflates the
        // layout, so the map view in the layout is created after the SDK has its token.
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token))

        setContentView(R.layout.activity_map)

        pref = PreferenceManager.getDefaultSharedPreferences(this.applicationContext)

        mapView = findViewById<MapView>(R.id.map_view)

        // Forwards onCreate with the saved state and registers this activity as the map-ready
        // callback; onMapReady then enables the location component.
        with (mapView) {
            this.onCreate(savedInstanceState)
            this.getMapAsync(this@MapActivity)
        }

        // The stored profile seeds routing; when nothing has been stored yet, driving is used. The
        // same fallback recurs at every routing call below.
        mapView.directionsCriteria = pref.getSelectedDirectionsProfile() ?: DirectionsCriteria.PROFILE_DRIVING
        mapView.mapClickListener = this

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        // The spinner starts visible, and each observer below hides it once its load reports data
        // or an error.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        bottomSheetBehavior = BottomSheetBehavior.from<LinearLayout>(findViewById(R.id.bottom_sheet))
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {}

            // slideOffset grows toward 1 as the sheet opens, so the speed dial shrinks in step
            // with it. At 0.5 it is drawn at half size, and when fully expanded it scales to 0. A
            // duration of 0 makes the scale follow the drag with no animation lag.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                this@MapActivity.findViewById<SpeedDialView>(R.id.speed_dial).animate().scaleX( 1.0F - slideOffset).scaleY( 1.0F - slideOffset).setDuration(0).start()
            }
        })



        // getDouble falls back to -1.0, so these two values are null only when the intent has no
        // extras. The camera jump below therefore depends mainly on a route id being present.
        val markerLat = intent?.extras?.getDouble(IntentParameters.MarkerLocationLat.name,-1.0)
        val markerLng= intent?.extras?.getDouble(IntentParameters.MarkerLocationLng.name,-1.0)
        val routeId= intent?.extras?.getLongOrNull(IntentParameters.ResId.name)

        if ( markerLat != null && markerLng != null && routeId != null) {
            val position = Position(markerLat,markerLng)

            // The zoom level of 15.0 frames the passed marker position closely.
            mapView.setCameraPosition(position,15.0)
        }


        // Switches the camera to follow the user with a compass-style location marker.
        findViewById<FloatingActionButton>(R.id.fab_userlocation).setOnClickListener { _view ->
            mapView.setLocationComponent(CameraMode.TRACKING, RenderMode.COMPASS)
        }


        // Three actions are added up front. The change-route action is added later, by the
        // routeResource observer, once a selectable route resource exists.
        findViewById<SpeedDialView>(R.id.speed_dial).addActionItem(
            SpeedDialActionItem.Builder(R.id.fab_routing_settings, R.drawable.ic_routing)
                .setFabBackgroundColor(ContextCompat.getColor(this, android.R.color.background_light))
                .setLabel(getString(R.string.label_speeddial_routing))
                .create()
        )

        findViewById<SpeedDialView>(R.id.speed_dial).addActionItem(
            SpeedDialActionItem.Builder(R.id.fab_return_to_viaclaudia, R.drawable.ic_mein_standort)
                .setFabBackgroundColor(ContextCompat.getColor(this, android.R.color.background_light))
                .setLabel(getString(R.string.label_speeddial_returntoviaclaudia))
                .create()
        )

        findViewById<SpeedDialView>(R.id.speed_dial).addActionItem(
            SpeedDialActionItem.Builder(R.id.fab_category_selection, R.drawable.ic_baseline_ballot_24px)
                .setFabBackgroundColor(ContextCompat.getColor(this, android.R.color.background_light))
                .setLabel(getString(R.string.label_speeddial_catselection))
                .create()
        )


        findViewById<SpeedDialView>(R.id.speed_dial).setOnActionSelectedListener(object  : SpeedDialView.OnActionSelectedListener{
            override fun onActionSelected(actionItem: SpeedDialActionItem): Boolean {
                when (actionItem.id){
                    R.id.fab_routing_settings -> {
                        val builder: AlertDialog.Builder = AlertDialog.Builder(this@MapActivity)
                        builder.setTitle(getString(R.string.title_by_selector_mobility))

                        // Maps the stored profile to its row in the list below. For example,
                        // walking gives 0 and cycling gives 2. A missing or unknown profile gives
                        // -1, which AlertDialog treats as no row checked.
                        val check_position = when( pref.getSelectedDirectionsProfile() ){
                            DirectionsCriteria.PROFILE_WALKING -> 0
                            DirectionsCriteria.PROFILE_DRIVING -> 1
                            DirectionsCriteria.PROFILE_CYCLING -> 2
                            else -> -1
                        }

                        // Row order must stay in step with check_position and with the index
                        // handling in the click lambda: 0 is walking, 1 is driving, and anything
                        // else is cycling.
                        builder.setSingleChoiceItems(
                            arrayOf<CharSequence>(
                                getString(R.string.item_name_by_selector_walking),
                                getString(R.string.item_name_by_selector_mobility),
                                getString(R.string.item_name_by_selector_cycling)
                            ),
                            check_position, // Getting the checked item from preferences
                            { dialogInterface: DialogInterface, i: Int ->
                                when(i){
                                    0 -> {
                                        // Setting the choice in shared preferences
                                        pref.edit().setSelectedDirectionsProfile(DirectionsCriteria.PROFILE_WALKING)
                                        // Cancels the route currently drawn, so that later routing
                                        // uses the newly stored profile.
                                        mapView.route(MapView.SetupRouting.CancelRoute())
                                    }
                                    1 -> {
                                        // Setting the choice in shared preferences
                                        pref.edit().setSelectedDirectionsProfile(DirectionsCriteria.PROFILE_DRIVING)
                                        mapView.route(MapView.SetupRouting.CancelRoute())
                                    }
                                    else -> {
                                        // Setting the choice in shared preferences
                                        pref.edit().setSelectedDirectionsProfile(DirectionsCriteria.PROFILE_CYCLING)
                                        mapView.route(MapView.SetupRouting.CancelRoute())
                                    }
                                }
                            }
                        )

                        val dialog = builder.create()
                        dialog.show()
                    }

                    R.id.fab_return_to_viaclaudia -> {

                        // Runs before the route lookup, whether or not a selected resource is then
                        // found.
                        mapView.drawResource()

                        // fetch the routeResource
                        val rootRoute = viewModel.getFunctionalOfRoute()
                        // Looks up the stored root resource id in the functional list of the
                        // route. If either the id or the list is null, no resource is found and no
                        // routing starts.
                        val selectedResourceId = pref.getSelectedRootResource()
                        val selectedResource = if (selectedResourceId == null || rootRoute == null) null else rootRoute.getById(selectedResourceId)
                        if ( selectedResource != null){
                            // Routes from the user location to the BestLocation target, using
                            // every polyline position of the selected route resource as the
                            // candidate points.
                            val setupRouting = MapView.SetupRouting.RouteFromUserLocationToBestLocation(this@MapActivity,selectedResource.allPolylines.allPositions, true)
                            val selectedDirectionsProfile = pref.getSelectedDirectionsProfile()
                            mapView.route(setupRouting, selectedDirectionsProfile ?: DirectionsCriteria.PROFILE_DRIVING)
                        }
                        // The permission check runs after the routing request. Without permission
                        // it only asks for it; with permission it switches the camera to tracking.
                        if (!PermissionsManager.areLocationPermissionsGranted(this@MapActivity)) {
                            requestFineLocationPermission()
                        }else{
                            mapView.setLocationComponent(CameraMode.TRACKING, RenderMode.COMPASS)
                        }
                    }
                    R.id.fab_change_route -> {
                        // create the dialog
                        val rootRoute = viewModel.getFunctionalOfRoute()
                        if( rootRoute != null && rootRoute.isNotEmpty() ){

                            // names and ids are mapped from the same list in the same order, so
                            // dialog row i always matches ids[i]. A resource with no name shows an
                            // empty row.
                            val names = rootRoute.map { routeResource : Resource -> routeResource.name ?: "" }
                            val ids = rootRoute.map { routeResource : Resource ->  routeResource.id}

                            val builder: AlertDialog.Builder = AlertDialog.Builder(this@MapActivity)
                            builder.setTitle(getString(R.string.title_rootroute_singleChoisalert))

                            // Getting the checked item from preferences
                            val checkItem: Int = ids.indexOf(pref.getSelectedRootResource())

                            builder.setSingleChoiceItems(names.toTypedArray(), checkItem, { dialogInterface: DialogInterface, i: Int ->

                                ids[i].let {
                                    pref.edit().setSelectedRootResource(it)

                                    // Hides every root-route polyline first, then shows only the
                                    // one with the chosen id. Running these in the other order
                                    // would leave all polylines hidden.
                                    mapView.setVisible(false,listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.ROOT_ROUTE)),"polyline")
                                    mapView.setVisible(true,listOf(MapView.SearchSetup.ResourceIdAndGroupIdentifier(MapboxGroupIdentifier.ROOT_ROUTE,it)),"polyline")


                                    // hide/display bookmark resources
                                    if( routeResourceId != null && routeResourceId == it  ) {
                                        mapView.setVisibleResource(true,listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.BOOKMARK)))
                                    }else{
                                        mapView.setVisibleResource(false,listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.BOOKMARK)))
                                    }

                                    // Both the permanent route from the user location and the
                                    // current route are cancelled, because they were computed for
                                    // the previously selected route.
                                    mapView.route(MapView.SetupRouting.CancelPermanentRouteFromUserLocation())
                                    mapView.route(MapView.SetupRouting.CancelRoute())
                                }
                            })

                            val dialog = builder.create()

                            dialog.show()
                            // This early return only applies when the route list is non-empty;
                            // otherwise control falls through to the return at the end of the
                            // listener.
                            return false
                        }
                    }
                    R.id.fab_category_selection -> {
                        val intent =  Intent(this@MapActivity, CategoriesSelectionActivity::class.java)
                        startActivity(intent)
                    }
                }

                return false
            }
        })


        // Loads start only on first creation, not when the activity is recreated with saved state.
        // The observers below are registered in both cases.
        if ( savedInstanceState == null ) {
            doAsync {
                // Inside this one background block, the load by id runs before the full route
                // load, then the bookmark load and the category and highlight load, one after
                // another.
                if ( routeId != null ) {
                    viewModel.loadRouteById(routeId)
                }
                viewModel.loadRoute()


                // Bookmark
                val tempStorageString = pref.getBookmarkHashLink()
                // The bookmark is loaded only when a hash link is stored in preferences.
                if( tempStorageString != null ) {
                    viewModel.loadBookmark(tempStorageString)
                }

                viewModel.loadCategoryAndHiglightResource()
            }
        }

        // Each observer follows the same pattern. Data hides the spinner and adds the result to
        // the map, loading shows the spinner, and an error hides it and shows a snackbar.
        observeIfNotNull(viewModel.higlightResource){
            if(it.hasData()) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.GONE

                val resources = it.data
                if( !resources.isNullOrEmpty() ) {


                    // A null or empty highlight list still hides the spinner, but it adds nothing
                    // to the map.
                    mapView.addResource(resources, groupIdentifier = MapboxGroupIdentifier.HIGHLIGHTS)
                    Log.i("higlightResource",resources.first().allMakers.firstOrNull()?.identifier.toString())
                }
            }else if(it.isLoading()) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.VISIBLE
            }else if(it.isError()) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.GONE

                // The snackbar is anchored to the first child of the content view. If the content
                // view is not a ViewGroup or has no children, no message is shown.
                val rootView = findViewById<View>(android.R.id.content) as? ViewGroup
                val view = rootView?.getChildAt(0)
                view?.let { v ->
                    val snackbar = Snackbar.make(v, getString(R.string.error_text_higlightresource_mapactivity), Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }
        }

        observeIfNotNull(viewModel.resourceById){
            if(it.hasData()) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.GONE

                // Data is asserted non-null whenever hasData is true. The log line expects the
                // resource to carry at least one marker.
                mapView.addResource(resource = it.data!!, groupIdentifier = MapboxGroupIdentifier.SELECTED_RES)
                Log.i("resourceById",it.data!!.allMakers.first().identifier)
            }else if(it.isLoading()) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.VISIBLE
            }else if(it.isError()) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.GONE

                val rootView = findViewById<View>(android.R.id.content) as? ViewGroup
                val view = rootView?.getChildAt(0)
                view?.let { v ->
                    val snackbar = Snackbar.make(v, getString(R.string.error_text_resourcebyid_mapactivity), Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }
        }

        // Each entry is added under its own key inside the INFRASTRUCTURE group. That is why
        // onResume can clear the whole group before the next category load refills it.
        observeIfNotNull(viewModel.categorieResMap){
            it.forEach {(key, resource) ->
                mapView.addResource(resource,key, MapboxGroupIdentifier.INFRASTRUCTURE)
            }
        }

        observeIfNotNull(viewModel.routeResource){
            if(it.hasData()) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.GONE

                // display all
                val rootRoute = it.data!!.allFunctional
                // Every functional route resource is added, then all of them are hidden, and only
                // the selected one is shown again. This keeps the other routes on the map, ready
                // for the change-route dialog to toggle.
                mapView.addResource(rootRoute, groupIdentifier = MapboxGroupIdentifier.ROOT_ROUTE)

                // display only selected
                mapView.setVisible(false,listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.ROOT_ROUTE)),"polyline")

                val selectedRootRouteResourceId = pref.getSelectedRootResource()

                // Chooses which route to show. A stored id that is null or -1 picks the first
                // resource. A stored id of 7 picks resource 7 when it exists and the first
                // resource when it does not. An empty list yields null, and nothing is shown.
                val selectedResourceById = if( selectedRootRouteResourceId.isNullOrMinusOne ) rootRoute.firstOrNull() else (rootRoute.getById(selectedRootRouteResourceId!!) ?: rootRoute.firstOrNull())

                if ( selectedResourceById != null ){
                    // make it visible
                    pref.edit().setSelectedRootResource(selectedResourceById.id)
                    mapView.setVisible(true,listOf(MapView.SearchSetup.ResourceIdAndGroupIdentifier(MapboxGroupIdentifier.ROOT_ROUTE,selectedResourceById.id)),"polyline")


                    //create  SpeedDialActionItem
                    findViewById<SpeedDialView>(R.id.speed_dial).addActionItem(
                        SpeedDialActionItem.Builder(R.id.fab_change_route, R.drawable.ic_kartenlayer)
                            .setFabBackgroundColor(ContextCompat.getColor(this, android.R.color.background_light))
                            .setLabel(getString(R.string.title_via_claudia_route))
                            .create()
                    )
                }
            }else if(it.isLoading()) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.VISIBLE
            }else if(it.isError()) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.GONE

                val rootView = findViewById<View>(android.R.id.content) as? ViewGroup
                val view = rootView?.getChildAt(0)
                view?.let { v ->
                    val snackbar = Snackbar.make(v, getString(R.string.error_text_routeresource_mapactivity), Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }
        }

        observeIfNotNull(viewModel.bookmark){
            if(it.hasData()) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.GONE

                val bookmark = it.data!!

                val resources = bookmark.highLightResource
                if (resources.isNotEmpty()) {
                    // Only the first polyline of the first highlight resource is restyled and
                    // drawn, with a wider orange stroke at full opacity.
                    val polyLine = resources.first().allPolylines.firstOrNull()
                    val markers = ArrayList<GeoObject>()
                    if (polyLine != null) {
                        polyLine.apply {
                            // highlight the polyLine by changing the line
                            this.lineWidth = 8
                            this.strokeColor = "#e99900"
                            this.strokeOpacity = 100
                        }.also {
                            // specify the start icon
                            markers.clear()
                            // The start pin is placed on the polyline's first position and gets a
                            // fresh random identifier, so it does not clash with existing marker
                            // identifiers.
                            val startPin = Marker(
                                identifier = UUID.randomUUID().toString(),
                                position = it.positions.first(),
                                startIcon = "start_EA952C"
                            )
                            markers.add(startPin)

                            // The pin is added before the polyline, and both go into BOOKMARK
                            // unclustered.
                            mapView.addGeoObect(markers, groupIdentifier = MapboxGroupIdentifier.BOOKMARK, isClustered = false)
                            mapView.addGeoObect(it, groupIdentifier = MapboxGroupIdentifier.BOOKMARK, isClustered = false)
                        }
                    }



                    // visibility handling
                    val selectedRoute = pref.getSelectedRootResource()
                    // Setting this field here is what lets the dialog, and the target-city, watch
                    // and linked observers, apply the bookmark visibility rule.
                    routeResourceId = it.data!!.routeResourceId

                    if( routeResourceId != null && routeResourceId == selectedRoute  ) {

                        mapView.setVisibleResource(true,listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.BOOKMARK)))
                    }else{
                        mapView.setVisibleResource(false,listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.BOOKMARK)))
                    }
                }
            }else if(it.isLoading()) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.VISIBLE
            }else if(it.isError()) {
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.GONE

                val rootView = findViewById<View>(android.R.id.content) as? ViewGroup
                val view = rootView?.getChildAt(0)
                view?.let { v ->
                    val snackbar = Snackbar.make(v, getString(R.string.error_text_bookmark_mapactivity), Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }
        }

        observeIfNotNull(viewModel.targetCityResource){
            if (it.hasData()) {
                // The first marker of the first resource is turned into a destination pin, and its
                // svgStartIconId is cleared, before it is added together with its resource.
                val pin = it.data!!.first().allMakers.first()
                pin.startIcon = "ziel_EA952C"
                pin.svgStartIconId = null

                mapView.addGeoObect(pin, it.data!!.first(), groupIdentifier = MapboxGroupIdentifier.BOOKMARK, isClustered = false )


                // visibility handling
                val selectedRoute = pref.getSelectedRootResource()

                // If this observer fires before the bookmark observer has set routeResourceId, the
                // comparison fails and the group is hidden until another visibility call changes
                // it.
                if( routeResourceId != null && routeResourceId == selectedRoute  ) {

                    mapView.setVisibleResource(true, listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.BOOKMARK)))
                } else {
                    mapView.setVisibleResource(false, listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.BOOKMARK)))
                }
            }
        }



        observeIfNotNull(viewModel.watchResource){
            if(it.hasData()) {
                val resources = it.data!!
                // Watch resources join the BOOKMARK group unclustered and follow the same rule:
                // visible only while the bookmark's route is the selected root route.
                mapView.addResource(resources, groupIdentifier = MapboxGroupIdentifier.BOOKMARK, isClustered = false )


                // visibility handling
                val selectedRoute = pref.getSelectedRootResource()

                if( routeResourceId != null && routeResourceId == selectedRoute  ) {

                    mapView.setVisibleResource(true,listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.BOOKMARK)))
                }else{
                    mapView.setVisibleResource(false,listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.BOOKMARK)))
                }
            }
        }

        observeIfNotNull(viewModel.linkedResource){
            if(it.hasData()) {
                val resources = it.data!!
                // Linked resources are handled exactly like watch resources, so all bookmark
                // content shows or hides together.
                mapView.addResource(resources, groupIdentifier = MapboxGroupIdentifier.BOOKMARK, isClustered = false )

                // visibility handling
                val selectedRoute = pref.getSelectedRootResource()

                if( routeResourceId != null && routeResourceId == selectedRoute  ) {

                    mapView.setVisibleResource(true,listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.BOOKMARK)))
                }else{
                    mapView.setVisibleResource(false,listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.BOOKMARK)))
                }
            }
        }
    }

    /**
     * Returns true when the tapped feature is bound to a resource, after filling and expanding the
     * bottom sheet; returns false otherwise. The route button and the button row are hidden first,
     * so that they reappear only for resources that have a marker.
     */
    override fun onMapClick(mapView: MapView, feature: Feature, geoObjectBoundResource: GeoObjectBoundResource): Boolean {

        findViewById<Button>(R.id.button_route_to_resource).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linear_layout_buttons).visibility = View.GONE

        val resourceOfGeoObjectBoundResource = geoObjectBoundResource.resource
        if (resourceOfGeoObjectBoundResource != null) {

            // open the bottomSheet
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

            // bottom sheet setup
            findViewById<TextView>(R.id.tv_simply_resource_row_title).text = resourceOfGeoObjectBoundResource.name ?: ""
            findViewById<TextView>(R.id.tv_simply_resource_subtitle).text = resourceOfGeoObjectBoundResource.teaser ?: ""

            // A failure image is set before loading, so a medium that fails to load still shows
            // the placeholder.
            findViewById<SimpleDraweeView>(R.id.sdv_simply_resource_row_icon).hierarchy.setFailureImage(R.drawable.viaclaudia, ScalingUtils.ScaleType.CENTER_CROP)
            // When the resource has a medium, only its first one is shown as the icon.
            val medium = resourceOfGeoObjectBoundResource.mediums?.firstOrNull()
            if( medium != null ){

                findViewById<SimpleDraweeView>(R.id.sdv_simply_resource_row_icon).setImageURI(medium.baseUrl,medium.file, this)
            } else {
                findViewById<SimpleDraweeView>(R.id.sdv_simply_resource_row_icon).setActualImageResource(R.drawable.viaclaudia, ScalingUtils.ScaleType.CENTER_CROP)
            }


            findViewById<LinearLayout>(R.id.linear_layout_resourc).setOnClickListener {
                with(resourceOfGeoObjectBoundResource) {
                    // The content screen opens only when neither the id nor the object type id is
                    // -1.
                    if (this.id != -1L && this.objectTypeId != -1L) {
                        val intent = Intent(this@MapActivity, ResourceContentActivity::class.java)
                        intent.putExtra(IntentParameters.ResId.name, this.id)
                        intent.putExtra(IntentParameters.ObjectTypeId.name, this.objectTypeId)
                        startActivity(intent)
                    }
                }
            }


            // The routing controls appear only when the resource has a first marker, and that
            // marker's position becomes the routing target.
            resourceOfGeoObjectBoundResource.firstMarker?.let { marker ->
                findViewById<LinearLayout>(R.id.linear_layout_buttons).visibility = View.VISIBLE
                findViewById<Button>(R.id.button_route_to_resource).visibility = View.VISIBLE

                pref.getSelectedDirectionsProfile()

                // Without location permission, a tap only asks for it; a second tap after granting
                // starts the route. With permission, it routes from the user location to the
                // marker using the stored profile, then switches the camera to tracking.
                findViewById<Button>(R.id.button_route_to_resource).setOnClickListener {
                    if (!PermissionsManager.areLocationPermissionsGranted(this@MapActivity)) {
                        requestFineLocationPermission()
                    }else {
                        // route activity
                        mapView.route(MapView.SetupRouting.RouteFromUserLocationToLocation(this@MapActivity,marker.position, true),
                            pref.getSelectedDirectionsProfile() ?: DirectionsCriteria.PROFILE_DRIVING)
                        mapView.setLocationComponent(CameraMode.TRACKING, RenderMode.COMPASS)
                    }
                }
            }

            return true
        }
        return false

    }

    /**
     * Other request codes are ignored. For the fine-location code, the location component is
     * enabled again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if ( requestCode == PermissionUtils.PermissionRequestCode.FINE_LOCATION.code ) {
            mapView.enableLocationComponent()
        }
    }

    /**
     * Turns on the location component as soon as the map is ready.
     */
    override fun onMapReady(mapboxMap: MapboxMap) {
        mapView.enableLocationComponent()
    }

    override fun onResume() {
        super.onResume()

        // The map view is resumed before the permission request and before the category reload.
        this.mapView.onResume()

        // Permission is requested once per screen while it is missing, so closing its dialog,
        // which resumes the activity, does not ask again.
        if (!PermissionsManager.areLocationPermissionsGranted(this) && !locationPermissionRequested) {
            locationPermissionRequested = true
            requestFineLocationPermission()
        }


        // The category ids are stored as strings and parsed to Long here; for example, {"3","12"}
        // becomes [3, 12]. A missing set becomes an empty one, so no category ids are passed to
        // the load.
        val categories = pref.getStringSet("gs_app_selected_category", LinkedHashSet<String>()) ?: listOf<String>()
        val categoriesLongId = categories.map { it.toLong()}.toLongArray()


        // Old infrastructure polylines and clustered markers are removed first, so the reload
        // leaves only the categories that are selected now.
        mapView.remove(listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.INFRASTRUCTURE)),"polyline")
        mapView.remove(listOf(MapView.SearchSetup.GroupIdentifier(MapboxGroupIdentifier.INFRASTRUCTURE)),"clustered-marker")

        doAsync {
            // load resources designated by the selected categories
            viewModel.loadResourceByCategory(*categoriesLongId)
        }
    }

    /**
     * Each lifecycle override below calls super first and then forwards the same event to mapView.
     */
    override fun onStart() {
        super.onStart()
        this.mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        this.mapView.onStop()
    }

    override fun onPause() {
        super.onPause()
        this.mapView.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        this.mapView.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()

        this.mapView.onDestroy()
    }

    /**
     * The map view writes its state into the same bundle that onCreate later passes back to
     * mapView.onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        this.mapView.onSaveInstanceState(outState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up button behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
