/*
 * Extends the Mapbox map view with four feature bundles, each a GeoJSON source with its own style
 * layers, kept in mapboxBundleList and drawn by pushing the bundle's feature collection into the
 * loaded style. Resources and geo objects become point or line features, recorded with a
 * GeoObjectBoundResource and then redrawn; visibility changes rewrite opacity properties in place.
 * Taps are hit-tested against the marker and line layers and resolved back to the bound record for
 * mapClickListener. A location engine feeds originLocation, from which one-shot or repeated
 * directions requests are made, and each result replaces the direction bundle's line.
 */
package at.torvaria.viaclaudiaaugustaapp.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.location.Location
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import at.torvaria.baselibrary.dao.model.map.GeoObject
import at.torvaria.baselibrary.dao.model.map.Marker
import at.torvaria.baselibrary.dao.model.map.Polyline
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.findMinDistanceOf
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.extenstion.getComaptDrawable
import at.torvaria.mapboxlibrary.ContwiseIconManager
import at.torvaria.mapboxlibrary.DynamicSvgIconManager
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.extenstion.asMapboxLineFeature
import at.torvaria.viaclaudiaaugustaapp.extenstion.asMapboxPointFeature
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.api.directions.v5.DirectionsCriteria
import com.mapbox.api.directions.v5.MapboxDirections
import com.mapbox.api.directions.v5.models.DirectionsResponse
import com.mapbox.core.constants.Constants
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.expressions.Expression.all
import com.mapbox.mapboxsdk.style.expressions.Expression.division
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.gt
import com.mapbox.mapboxsdk.style.expressions.Expression.gte
import com.mapbox.mapboxsdk.style.expressions.Expression.has
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.expressions.Expression.lt
import com.mapbox.mapboxsdk.style.expressions.Expression.toColor
import com.mapbox.mapboxsdk.style.expressions.Expression.toNumber
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.Property.ICON_ANCHOR_BOTTOM_LEFT
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOpacity
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineOpacity
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import java.util.UUID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Linear scan for an exact uuid match, the same test as equals. Returns null when
 * nothing matches.
 */
fun Map<GeoObjectBoundResource,Feature>.getById(uuid:String):Feature?{
   return this.let {
        it.forEach { map ->
            if (map.key.uuid == uuid){
                return map.value
            }
        }
        return null
    }
}

/**
 * Set counterpart of the map lookup above; onMapClick uses it on a bundle's feature keys to turn
 * the id stored on a tapped feature back into its record.
 */
fun Set<GeoObjectBoundResource>.getById(uuid:String):GeoObjectBoundResource?{
    return this.let {
        it.forEach { map ->
            if (map.uuid == uuid){
                return map
            }
        }
        return null
    }
}

/**
 * init registers the bundles that draw, clear, remove and setVisible look up. Map work goes
 * through getMapAsync and getStyle, so calls made before the style has loaded run once it is
 * ready.
 */
class MapView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : com.mapbox.mapboxsdk.maps.MapView(context, attrs, defStyleAttr), MapboxMap.OnInfoWindowClickListener, LocationEngineCallback<LocationEngineResult>, MapboxMap.OnMapClickListener {

    /**
     * A result without a last location is dropped by the elvis return. postValue hands the value
     * to the main thread, where a permanent route observer reacts to it.
     */
    override fun onSuccess(result: LocationEngineResult?) {
        originLocation.postValue(result?.lastLocation ?: return)
    }

    /**
     * No location yet, for example no last known fix: nothing is posted, and later updates still
     * arrive through onSuccess.
     */
    override fun onFailure(exception: Exception) {
        Log.w("MapView", "No location", exception)
    }

    /**
     * Requests handled by route. The two user-location variants choose the nearest of their
     * positions and, when permanent, repeat on every location update while owner is active. One
     * cancel variant stops those repeats and the other clears the drawn line; neither does both.
     */
    sealed class SetupRouting {
        class RouteFromUserLocationToLocation(val owner: LifecycleOwner, val destination: Position, val permanent: Boolean) : SetupRouting()
        class RouteFromUserLocationToBestLocation(val owner: LifecycleOwner, val positions: List<Position>, val permanent: Boolean) : SetupRouting()
        class CancelPermanentRouteFromUserLocation : SetupRouting()
        class RouteFromStartToFinish(val start: Position, val finish: Position) : SetupRouting()
        class CancelRoute : SetupRouting()
    }

    /**
     * Property names stored on features. The LINE_* and ICON_* names must match the get
     * expressions of the style layers built in init, which read width, opacity, color and icon
     * from each feature; the first two are read back in onMapClick.
     */
    object FeatureAttributeKey {
        const val GEO_OBJECT_BOUND_RESOURCE_ID = "geo-object-bound-resource-id"
        const val MAPBOX_BUNDLE_IDENTIFIER = "mapbox-bundle-identifier"

        const val LINE_WIDTH = "line-width"
        const val LINE_OPERCITY = "line-opacity"
        const val LINE_COLOR = "line-color"

        const val ICON_IMAGE = "icon-image"
        const val ICON_OPACITY = "icon-opacity"
    }

    /**
     * Ids of the layers onMapClick hit-tests. init creates these layers from literal strings with
     * the same values, so a rename has to change both places.
     */
    object StyleLayerIdentifier {
        const val UNCLUSTERED_MARKER_UNCLUSTERED_POINTS = "unclustered-marker-unclustered-points"
        const val CLUSTERED_MARKER_UNCLUSTERED_POINTS = "clustered-marker-unclustered-points"
        const val POYLINE_BOX_POLYLINE = "polyline-box-polyline"
        const val DIRECTION_BOX_POLYLINE = "direction-box-polyline"
    }

    /**
     * Keys of the four bundles in mapboxBundleList; each value also appears as the literal name
     * passed to MapboxBundle.create in init.
     */
    object MapboxBundleIdentifier {
        const val CLUSTERED_MARKER = "clustered-marker"
        const val UNCLUSTERED_MARKER = "unclustered-Marker"
        const val POLYLINE = "polyline"
        const val DIRECTION = "direction"
    }

    /**
     * Match criteria handed as they are to the bundle's remove and filter.
     */
    sealed class SearchSetup {
        class ResourceIdAndGroupIdentifier(val groupIdentifier: String, vararg val id: Long) : SearchSetup()
        class GroupIdentifier(val groupIdentifier: String) : SearchSetup()
        class ResourceId(vararg val id: Long) : SearchSetup()
        class CategoryId(vararg val id: Long) : SearchSetup()
    }

    /**
     * Assigned in the getMapAsync callback of init; onMapClick reads it and is registered only
     * after that assignment, in the same callback.
     */
    lateinit var mapboxMap: MapboxMap
    lateinit var locationLayerPlugin: LocationLayerPlugin
    /**
     * Assigned by initLocationEngine, so it stays uninitialized until enableLocationComponent has
     * found location permission granted.
     */
    lateinit var locationEngine: LocationEngine
    private var markerClusterFeatureCollection: FeatureCollection? = null
    /**
     * Latest device location from the location engine; routeFromUserLocationTo reads its current
     * value and the permanent route observes it.
     */
    val originLocation = MutableLiveData<Location>()
    var mapClickListener: OnMapClickListener? = null
    /**
     * Routing profile used whenever route gets no profileIdentifier.
     */
    var directionsCriteria = DirectionsCriteria.PROFILE_DRIVING
    /**
     * At most one permanent observer is registered at a time. The next permanent route replaces it
     * and CancelPermanentRouteFromUserLocation removes it.
     */
    var routePermantentObserver: Observer<Location>? = null


    interface OnMapClickListener {
        fun onMapClick(mapView: MapView, feature: Feature, geoObjectBoundResource: GeoObjectBoundResource): Boolean
    }

    /**
     * Renders local drawables into marker bitmaps, for the default icon and for markers with a
     * startIcon.
     */
    val localIconManager = ContwiseIconManager(context)
    /**
     * Marker bitmaps collected by appendGeoObect under their style image keys. Markers can be
     * added before the style has loaded, so draw copies in any key the style lacks.
     */
    val images = mutableMapOf<String, Bitmap>()

    private val DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L
    /**
     * Five update intervals: 1000 ms * 5 = 5000 ms, the longest the engine may hold back batched
     * updates.
     */
    private val DEFAULT_MAX_WAIT_TIME = DEFAULT_INTERVAL_IN_MILLISECONDS * 5

    /**
     * All drawable bundles by identifier. init fills the four standard ones; add, draw, clear,
     * remove and setVisible look them up here and skip unknown identifiers.
     */
    var mapboxBundleList = mutableMapOf<String, MapboxBundle>()
    internal var defaultMarkerIcon: Bitmap
    /**
     * Style image id of defaultMarkerIcon, added once the style loads; markers fall back to it
     * when no other icon is found.
     */
    internal val defaultIconMarkerKey = "marker-default"

    val svgIconManager = DynamicSvgIconManager.getInstance(context)

    init {
        defaultMarkerIcon = localIconManager.getMarkerBitmap(context.getComaptDrawable(R.drawable.ic_achtung))

        // Marker source without clustering, used for markers added with isClustered false.
        val unclusteredSource = GeoJsonSource(
                "gs-unclustered-Marker",
                FeatureCollection.fromFeatures(listOf()),
                GeoJsonOptions().withCluster(false)
        )

        // Priority 50 is the lowest, so this bundle's layers are added last and draw above the
        // others. The lambda's argument becomes the source id of every layer it returns.
        val unclusteredData: MapboxBundle = MapboxBundle.create("unclustered-Marker",
                unclusteredSource,
                50
        ) { resourceId ->

            val listOfLayer = mutableListOf<Layer>()

            // Icon size equals the feature's mag property, since it is only divided by 1.0.
            listOfLayer.add(
                    SymbolLayer("unclustered-marker-unclustered-points", resourceId).withProperties(
                            PropertyFactory.iconImage(get(FeatureAttributeKey.ICON_IMAGE)),
                            iconOpacity(toNumber(get(FeatureAttributeKey.ICON_OPACITY))),
                            PropertyFactory.iconAnchor(ICON_ANCHOR_BOTTOM_LEFT),
                            PropertyFactory.iconSize(
                                    division(
                                            get("mag"), literal(1.0f)
                                    )
                            )
                    )
            )
            return@create listOfLayer
        }

        // Clustered marker source: nearby points are merged into cluster features carrying
        // point_count up to zoom 14, with a cluster radius of 50.
        val source = GeoJsonSource(
                "gs-earthquakes",
                FeatureCollection.fromFeatures(listOf()),
                GeoJsonOptions()
                        .withCluster(true)
                        .withClusterMaxZoom(14)
                        .withClusterRadius(50)
        )

        val resourceBundle: MapboxBundle = MapboxBundle.create("clustered-marker",
                source,
                100
        ) { resourceId ->

            // point count threshold and circle color of each cluster layer
            val layerColors = arrayOf(
                    intArrayOf(150, ContextCompat.getColor(context, R.color.mapbox_gray)),
                    intArrayOf(20, ContextCompat.getColor(context, R.color.mapbox_blue)),
                    intArrayOf(0, ContextCompat.getColor(context, R.color.mapbox_gray_dark))
            )

            val listOfLayer = mutableListOf<Layer>()

            // Points left unclustered keep their own icon, using the same icon, opacity and size
            // rules as the unclustered bundle.
            listOfLayer.add(
                    SymbolLayer("clustered-marker-unclustered-points", resourceId).withProperties(
                            PropertyFactory.iconImage(get(FeatureAttributeKey.ICON_IMAGE)),
                            iconOpacity(toNumber(get(FeatureAttributeKey.ICON_OPACITY))),
                            PropertyFactory.iconAnchor(ICON_ANCHOR_BOTTOM_LEFT),
                            PropertyFactory.iconSize(
                                    division(
                                            get("mag"), literal(1.0f)
                                    )
                            )
                    )
            )

            // One circle layer per threshold, from the highest down. The first accepts counts at
            // or above its threshold; each later one accepts counts strictly between its threshold
            // and the previous one. Example: a cluster of 75 points fails 75 >= 150, passes 75 >
            // 20 and 75 < 150, and gets the blue circle.
            for (i in layerColors.indices) {

                val islandCountLayer = CircleLayer("cluster-$i", resourceId)
                islandCountLayer.setProperties(
                        circleColor(layerColors[i][1]),
                        circleRadius(18f)
                )

                val pointCount = toNumber(get("point_count"))

                islandCountLayer.setFilter(
                        if (i == 0) {
                            all(
                                    has("point_count"),
                                    gte(pointCount, literal(layerColors[i][0]))
                            )
                        } else {
                            all(
                                    has("point_count"),
                                    gt(pointCount, literal(layerColors[i][0])),
                                    lt(pointCount, literal(layerColors[i - 1][0]))
                            )
                        }
                )

                listOfLayer.add(islandCountLayer)
            }

            // Draws each cluster's point count over its circle; placement and overlap checks are
            // off, so collisions do not hide the counts.
            listOfLayer.add(
                    SymbolLayer("count", resourceId).withProperties(
                            PropertyFactory.textField(Expression.toString(get("point_count"))),
                            PropertyFactory.textSize(12f),
                            PropertyFactory.textColor(Color.WHITE),
                            PropertyFactory.textIgnorePlacement(true),
                            PropertyFactory.textAllowOverlap(true)
                    )
            )
            return@create listOfLayer
        }

        // Source for polylines from added geo objects; its line layer takes width, opacity and
        // color from each feature.
        val polylineSource = GeoJsonSource(
                "gs-polyline",
                FeatureCollection.fromFeatures(listOf())
        )

        val polylineBundle: MapboxBundle = MapboxBundle.create("polyline",
                polylineSource,
                300
        ) { resourceId ->

            val listOfLayer = mutableListOf<Layer>()

            listOfLayer.add(
                    LineLayer("polyline-box-polyline", resourceId)
                            .withProperties(
                                    lineWidth(toNumber(get(FeatureAttributeKey.LINE_WIDTH))),
                                    lineCap(Property.LINE_CAP_ROUND),
                                    lineJoin(Property.LINE_JOIN_ROUND),
                                    lineOpacity(toNumber(get(FeatureAttributeKey.LINE_OPERCITY))),
                                    lineColor(toColor(get(FeatureAttributeKey.LINE_COLOR)))
                            )
            )

            return@create listOfLayer
        }

        val directionSource = GeoJsonSource(
                "gs-direction",
                FeatureCollection.fromFeatures(listOf())
        )

        // Direction source for the routed line; priority 200 places its layer above the plain
        // polylines (300) and below the markers.
        val directionBundle: MapboxBundle = MapboxBundle.create("direction",
                directionSource,
                200
        ) { resourceId ->

            val listOfLayer = mutableListOf<Layer>()

            listOfLayer.add(
                    LineLayer("direction-box-polyline", resourceId)
                            .withProperties(
                                    lineWidth(toNumber(get(FeatureAttributeKey.LINE_WIDTH))),
                                    lineCap(Property.LINE_CAP_ROUND),
                                    lineJoin(Property.LINE_JOIN_ROUND),
                                    lineOpacity(toNumber(get(FeatureAttributeKey.LINE_OPERCITY))),
                                    lineColor(toColor(get(FeatureAttributeKey.LINE_COLOR)))
                            )
            )

            return@create listOfLayer
        }


        // Registered before getMapAsync, so the style callback finds all four bundles.
        mapboxBundleList.put(MapboxBundleIdentifier.CLUSTERED_MARKER, resourceBundle)
        mapboxBundleList.put(MapboxBundleIdentifier.POLYLINE, polylineBundle)
        mapboxBundleList.put(MapboxBundleIdentifier.DIRECTION, directionBundle)
        mapboxBundleList.put(MapboxBundleIdentifier.UNCLUSTERED_MARKER, unclusteredData)

        getMapAsync {
            mapboxMap = it
            mapboxMap.setOnInfoWindowClickListener(this)
            mapboxMap.addOnMapClickListener(this)
            // Sources and layers can only be added once the style has loaded, so they are added in
            // this callback together with the default icon.
            mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11") { style ->

                val sortedLayerBundles = mapboxBundleList.toList().sortedBy { it.second.priority }

                // Sorted ascending and then reversed, so bundles go in by falling priority:
                // polyline 300, direction 200, clustered 100, unclustered 50. Layers added later
                // draw on top, which leaves the markers above the lines.
                sortedLayerBundles.asReversed().forEach {

                    val (_, bundle) = it

                    // Each source is added before its layers, which refer to it by id.
                    style.addSource(bundle.source)

                    bundle.styleLayer.forEach { layer ->
                        style.addLayer(layer)
                    }
                }

                style.addImage(defaultIconMarkerKey, defaultMarkerIcon)
            }
        }
    }

    /**
     * Jumps without animation, with a fixed tilt of 20 degrees.
     */
    fun setCameraPosition(newPosition: Position, zoom: Double) {
        getMapAsync {

            it.cameraPosition = CameraPosition.Builder()
                    .target(LatLng(newPosition.lat, newPosition.lng))
                    .zoom(zoom)
                    .tilt(20.0)
                    .build()
        }
    }

    /**
     * Unlike setCameraPosition, this animates to the target.
     */
    fun setCameraUpdate(update: CameraUpdate) {
        getMapAsync {
            it.animateCamera(update)
        }
    }

    /**
     * Every path returns false, whatever the listener answers, so the tap is never marked as
     * consumed and other map click listeners still receive it.
     */
    override fun onMapClick(point: LatLng): Boolean {

        val screenPoint = mapboxMap.projection.toScreenLocation(point)
        // A half-width of 10 gives a 20 x 20 screen-pixel box around the tap, so thin lines and
        // small icons can be hit without exact aim.
        val rectSize = 10f
        val rectF = RectF(screenPoint.x - rectSize,
                screenPoint.y - rectSize,
                screenPoint.x + rectSize,
                screenPoint.y + rectSize
        );
        // Only the four feature layers are searched, not the cluster circles or count labels, so
        // tapping a cluster reports nothing.
        val features = mapboxMap.queryRenderedFeatures(
                rectF,
                StyleLayerIdentifier.CLUSTERED_MARKER_UNCLUSTERED_POINTS,
                StyleLayerIdentifier.UNCLUSTERED_MARKER_UNCLUSTERED_POINTS,
                StyleLayerIdentifier.POYLINE_BOX_POLYLINE,
                StyleLayerIdentifier.DIRECTION_BOX_POLYLINE
        )

        if (features.isEmpty()) {
            return false
        }

        // When several features overlap, only the first one returned is reported.
        val feature = features.first()

        // A feature missing the id or the bundle property, or whose record is no longer in the
        // bundle, produces no callback.
        feature.getStringProperty(FeatureAttributeKey.GEO_OBJECT_BOUND_RESOURCE_ID)?.let { featureId ->
            feature.getStringProperty(FeatureAttributeKey.MAPBOX_BUNDLE_IDENTIFIER)?.let { mapboxBundleIdentifier ->
                mapboxBundleList[mapboxBundleIdentifier]?.let {
                    val marker = it.features.keys.getById(featureId)
                    if (marker != null) {
                        mapClickListener?.onMapClick(this, feature, marker)
                        return false
                    }
                }
            }
        }

        return false
    }

    /**
     * Does nothing without location permission, so the caller must request it and call again. Once
     * permission is granted it shows the user's location and starts initLocationEngine, which
     * feeds originLocation.
     */
    @SuppressLint("MissingPermission")
    fun enableLocationComponent() {
        getMapAsync { mapboxMap ->
            // The loaded style: setting another one would drop the sources and layers of init.
            mapboxMap.getStyle { style ->

                if (PermissionsManager.areLocationPermissionsGranted(context)) {
                    val locationComponentOptions = LocationComponentOptions.builder(context)
                            .trackingGesturesManagement(true)
                            .accuracyColor(ContextCompat.getColor(context, R.color.mapbox_offline_green))
                            .build();

                    val locationComponent = mapboxMap.locationComponent
                    // The component is activated with the loaded style before its options are
                    // applied and it is enabled.
                    locationComponent.activateLocationComponent(context, style)
                    locationComponent.applyStyle(locationComponentOptions)
                    locationComponent.setLocationComponentEnabled(true)

                    initLocationEngine()
                }
            }
        }
    }

    /**
     * Switches the tracking and rendering modes of the map's location component; it relies on
     * enableLocationComponent having activated that component.
     */
    @SuppressLint("MissingPermission")
    fun setLocationComponent(@CameraMode.Mode cameraMode: Int, @RenderMode.Mode renderMode: Int) {
        getMapAsync {
            val locationComponent = it.locationComponent
            locationComponent.isLocationComponentEnabled = true
            locationComponent.cameraMode = cameraMode
            locationComponent.renderMode = renderMode
        }
    }

    /**
     * getLastLocation answers once through onSuccess or onFailure. requestLocationUpdates then
     * keeps calling onSuccess about every 1000 ms on the main looper at high accuracy. Each call
     * creates a new engine and a new request.
     */
    @SuppressLint("MissingPermission")
    internal fun initLocationEngine() {
        locationEngine = LocationEngineProvider.getBestLocationEngine(context)
        val request = LocationEngineRequest.Builder(DEFAULT_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(DEFAULT_MAX_WAIT_TIME).build()
        locationEngine.getLastLocation(this)
        locationEngine.requestLocationUpdates(request, this, Looper.getMainLooper())
    }

    /**
     * Appends every geo object of the resource, then redraws the marker and polyline bundles once.
     */
    fun addResource(resource: Resource, categoryId: Long = -1, groupIdentifier: String, isClustered: Boolean = true) {
        appendGeoObect(resource.geoObjects, resource, categoryId, groupIdentifier, isClustered = isClustered)
        drawResource()
    }

    /**
     * All resources are appended before a single redraw, instead of one redraw per resource.
     */
    fun addResource(resource: List<Resource>, categoryId: Long = -1, groupIdentifier: String, isClustered: Boolean = true) {
        resource.forEach {
            appendGeoObect(it.geoObjects, it, categoryId, groupIdentifier, isClustered = isClustered)
        }
        drawResource()
    }

    fun addGeoObect(geoObects: GeoObject, resource: Resource? = null, categoryId: Long = -1, groupIdentifier: String, isClustered: Boolean = true) {
        addGeoObect(listOf(geoObects), resource, categoryId, groupIdentifier, isClustered = isClustered)
    }

    fun addGeoObect(geoObects: List<GeoObject>, resource: Resource? = null, categoryId: Long = -1, groupIdentifier: String, isClustered: Boolean = true) {
        appendGeoObect(geoObects, resource, categoryId, groupIdentifier, isClustered = isClustered)
        drawResource()
    }

    /**
     * Each call stores the feature under a fresh random uuid, so the same feature added twice
     * becomes two records. An unknown identifier appends nothing, and draw then returns early.
     */
    fun addFeature(mapboxBundleIdentifier: String, feature: Feature, groupIdentifier: String) {
        mapboxBundleList[mapboxBundleIdentifier]?.let {
            val id = UUID.randomUUID().toString()
            it.append(
                    GeoObjectBoundResource(
                            id,
                            groupIdentifier
                    ),
                    feature
            )
        }

        draw(listOf(mapboxBundleIdentifier))
    }

    /**
     * Turns geo objects into features without drawing; callers redraw afterwards. Markers with an
     * invalid position are skipped, polylines go to the polyline bundle whatever isClustered says,
     * and other geo object types are ignored.
     */
    private fun appendGeoObect(geoObjects: List<GeoObject>, resource: Resource? = null, categoryId: Long = -1, groupIdentifier: String, isClustered: Boolean = true) {
        geoObjects.forEach { geoObject ->
            when (geoObject) {
                is Marker -> {
                    if (geoObject.position.isValid()) {
                        var iconMarkerKey: String? = null

                        // An SVG icon id wins over a local startIcon. The default icon is kept
                        // when neither is set or neither yields a bitmap.
                        iconMarkerKey = defaultIconMarkerKey
                        if (geoObject.svgStartIconId != null) {
                            // The SVG is rendered at 230 x 230 with the marker's color and shape;
                            // the returned pair supplies the key suffix and the bitmap.
                            svgIconManager.getIconBitmap(
                                    geoObject.svgStartIconId!!,
                                    230,
                                    230,
                                    geoObject.svgStartIconColor,
                                    geoObject.svgStartIconMarkerShape)
                                    ?.let {
                                        iconMarkerKey = "gs-marker-${it.first}"
                                        // A key is stored only once, so later markers with the
                                        // same icon reuse the first bitmap.
                                        if (images.containsKey(iconMarkerKey).not()) {
                                            images.put(iconMarkerKey!!, it.second)
                                        }
                                    }
                        } else if (geoObject.startIcon != null) {
                            val iconBitmap = localIconManager.getMarkerBitmap(geoObject.startIcon!!)
                            if (iconBitmap != null) {
                                iconMarkerKey = "gs-marker-${geoObject.startIcon}"

                                if (images.containsKey(iconMarkerKey).not()) {
                                    images.put(iconMarkerKey!!, iconBitmap!!)
                                }
                            }
                        }


                        val feature = geoObject.asMapboxPointFeature

                        // The marker layers read this property as the style image id; draw adds
                        // the image to the style if it is missing.
                        feature.addStringProperty(FeatureAttributeKey.ICON_IMAGE, iconMarkerKey)

                        (if (isClustered) {
                            // isClustered decides which bundle, and so which source and layer, the
                            // marker lands in. The record's uuid is the geo object's own
                            // identifier.
                            mapboxBundleList[MapboxBundleIdentifier.CLUSTERED_MARKER]
                        } else {
                            mapboxBundleList[MapboxBundleIdentifier.UNCLUSTERED_MARKER]
                        })?.append(
                                GeoObjectBoundResource(
                                        geoObject.identifier,
                                        groupIdentifier,
                                        categoryId,
                                        geoObject,
                                        resource
                                ),
                                feature
                        )
                    }
                }
                is Polyline -> {

                    // The record's uuid is the polyline's identifier.
                    mapboxBundleList[MapboxBundleIdentifier.POLYLINE]?.append(
                            GeoObjectBoundResource(
                                    geoObject.identifier,
                                    groupIdentifier,
                                    categoryId,
                                    geoObject,
                                    resource
                            ),
                            geoObject.asMapboxLineFeature
                    )
                }
            }
        }
    }

    /**
     * Pushes the marker and polyline bundles; the direction bundle is left out and only
     * drawDirection redraws it.
     */
    fun drawResource() {
        draw(
                listOf(
                        MapboxBundleIdentifier.CLUSTERED_MARKER,
                        MapboxBundleIdentifier.POLYLINE,
                        MapboxBundleIdentifier.UNCLUSTERED_MARKER
                )
        )
    }

    private fun drawDirection() {
        draw(
                listOf(
                        MapboxBundleIdentifier.DIRECTION
                )
        )
    }

    /**
     * Empties the bundle's features and pushes the empty collection, which removes them from the
     * map; an unknown identifier does nothing.
     */
    fun clear(mapboxBundleIdentifier: String) {
        mapboxBundleList[mapboxBundleIdentifier]?.let {
            it.features.clear()
            draw(mutableListOf(mapboxBundleIdentifier))
        }
    }

    /**
     * Each search setup is applied in turn to the one bundle, then a single draw pushes the
     * result.
     */
    fun remove(searchSetup: List<SearchSetup>, mapboxBundleIdentifier: String) {

        searchSetup.forEach {
            mapboxBundleList[mapboxBundleIdentifier]?.let { mapboxBundle ->
                mapboxBundle.remove(it)
            }

        }

        draw(mutableListOf(mapboxBundleIdentifier))
    }

    /**
     * Hides or shows matching features in both marker bundles and the polyline bundle; the
     * direction bundle is not touched.
     */
    fun setVisibleResource(visible: Boolean, searchSetup: List<SearchSetup>) {
        setVisible(
                visible,
                searchSetup,
                MapboxBundleIdentifier.POLYLINE,
                MapboxBundleIdentifier.CLUSTERED_MARKER,
                MapboxBundleIdentifier.UNCLUSTERED_MARKER
        )
    }

    /**
     * Opacity is rewritten rather than features removed, so hidden features stay in their bundle
     * and can be shown again. Only features that already carry an opacity property change: the
     * property is removed and re-added with 1 for visible or 0 for hidden.
     */
    fun setVisible(visible: Boolean, searchSetup: List<SearchSetup>, vararg mapboxBundleIdentifier: String) {

        searchSetup.forEach { setup ->

            mapboxBundleIdentifier.forEach { boxBundleId ->
                mapboxBundleList[boxBundleId]?.filter(setup) {
                    if (it.hasProperty(FeatureAttributeKey.LINE_OPERCITY)) {
                        it.removeProperty(FeatureAttributeKey.LINE_OPERCITY)
                        it.addNumberProperty(FeatureAttributeKey.LINE_OPERCITY, if (visible) {
                            1f
                        } else {
                            0f
                        })
                    }
                    if (it.hasProperty(FeatureAttributeKey.ICON_OPACITY)) {
                        it.removeProperty(FeatureAttributeKey.ICON_OPACITY)
                        it.addNumberProperty(FeatureAttributeKey.ICON_OPACITY, if (visible) {
                            1f
                        } else {
                            0f
                        })
                    }
                }
            }
        }

        draw(mapboxBundleIdentifier.toList())
    }


    /**
     * Bundles are resolved now, but the source update runs when the map and its style are ready. A
     * list with no known identifier returns before touching the map.
     */
    fun draw(mapboxBundleIdentifiers: List<String>) {

        var listOfMapboxBundle = mutableListOf<MapboxBundle>()
        mapboxBundleIdentifiers.forEach {
            mapboxBundleList[it]?.let {
                listOfMapboxBundle.add(it)
            }
        }

        if (listOfMapboxBundle.isEmpty()) {
            return
        }

        getMapAsync {
            it.getStyle { style ->

                images.forEach {
                    // add missing icons to the loaded style
                    val iconId = it.key
                    val iconBitmap = it.value

                    // Only missing images are added; a key already in the style keeps its first
                    // bitmap.
                    if (style.getImage(iconId) == null) {
                        style.addImage(iconId, iconBitmap!!)
                    }
                }

                listOfMapboxBundle.forEach {
                    // A bundle whose source is not in the style is skipped; otherwise its whole
                    // feature collection replaces the source's data.
                    var geojsonSoruce = it.source.id?.let { sourceId -> style.getSourceAs<GeoJsonSource>(sourceId) }
                    geojsonSoruce?.setGeoJson(it.featureCollection)
                }
            }
        }
    }

    private fun clear(mapboxMap: MapboxMap) {
        mapboxMap.clear()
    }


    override fun onInfoWindowClick(marker: com.mapbox.mapboxsdk.annotations.Marker): Boolean {
        TODO("not implemented")
    }


    /**
     * profileIdentifier falls back to directionsCriteria when null.
     */
    fun route(
            setupRouting: SetupRouting,
            profileIdentifier: String? = null
    ) {
        when (setupRouting) {

            is SetupRouting.RouteFromUserLocationToLocation -> {
                if (setupRouting.permanent) {
                    routePermanentFromUserLocationTo(setupRouting.owner, listOf(setupRouting.destination),profileIdentifier)
                } else {
                    routeFromUserLocationTo(listOf(setupRouting.destination),profileIdentifier)
                }
            }
            is SetupRouting.RouteFromUserLocationToBestLocation -> {
                if (setupRouting.permanent) {
                    routePermanentFromUserLocationTo(setupRouting.owner, setupRouting.positions,profileIdentifier)
                } else {
                    routeFromUserLocationTo(setupRouting.positions,profileIdentifier)
                }
            }
            is SetupRouting.CancelPermanentRouteFromUserLocation -> {
                // Stops future re-routing but leaves the drawn direction line. CancelRoute clears
                // the line but keeps a permanent observer, so the next location update draws a new
                // one.
                this.routePermantentObserver?.let {
                    originLocation.removeObserver(it)
                }
            }
            is SetupRouting.RouteFromStartToFinish -> {
                route(setupRouting.start, setupRouting.finish, profileIdentifier ?: directionsCriteria)
            }
            is SetupRouting.CancelRoute -> {
                // This calls the bundle's own clear rather than emptying its features map, then
                // redraws the direction bundle.
                mapboxBundleList[MapboxBundleIdentifier.DIRECTION]?.let {
                    it.clear()
                    drawDirection()
                }
            }
        }
    }

    private fun routePermanentFromUserLocationTo(
            owner: LifecycleOwner,
            targetDestinations: List<Position>,
            profileIdentifier: String?
    ) {
        // Only one permanent route is followed: the previous observer is detached before the new
        // one is created.
        if (this.routePermantentObserver != null) {
            originLocation.removeObserver(this.routePermantentObserver!!)
        }

        this.routePermantentObserver = object : Observer<Location> {
            // Runs on each location update while owner is at least started; each run picks the
            // nearest destination and sends a new directions request. The !! throws if
            // findMinDistanceOf returns null.
            override fun onChanged(t: Location) {
                val destination = targetDestinations.findMinDistanceOf(
                        Position(t.latitude, t.longitude)
                )!!

                route(
                        Position(t.latitude, t.longitude),
                        destination,
                        profileIdentifier ?: directionsCriteria
                )
                // Draws the direction bundle as it stands now; the new line appears when its
                // response arrives and onResponse draws again.
                drawDirection()
                Log.i("routePermanentFromUserLocationTo", "draw")
            }
        }


        if (this.routePermantentObserver != null) {
            // LiveData delivers the current location, if there is one, as soon as owner is active,
            // so routing starts without waiting for the next update. The observer is removed when
            // owner is destroyed.
            originLocation.observe(
                    owner,
                    this.routePermantentObserver!!
            )
        }
    }

    private fun routeFromUserLocationTo(
            targetDestinations: List<Position>,
            profileIdentifier: String?
    ) {
        // One-shot: with no location known yet, nothing is requested and nothing is reported.
        val currentLocation = originLocation.value
        if (currentLocation != null) {
            val destination = targetDestinations.findMinDistanceOf(
                    Position(currentLocation.latitude, currentLocation.longitude)
            )!!
            route(
                    Position(currentLocation.latitude, currentLocation.longitude),
                    destination,
                    profileIdentifier ?: directionsCriteria
            )

        }
    }

    /**
     * Asynchronous: it returns at once, and the direction line changes only when a response with
     * at least one route arrives. Points are built longitude first, as GeoJSON expects.
     */
    private fun route(originPoint: Position, directionsPoint: Position, profileIdentifier: String) {

        MapboxDirections.builder()
                .baseUrl(context.getString(R.string.baseurl_mapbox_directions))
                .accessToken(Mapbox.getAccessToken()!!)
                .origin(
                        Point.fromLngLat(originPoint.lng, originPoint.lat)
                )
                .destination(
                        Point.fromLngLat(directionsPoint.lng, directionsPoint.lat)
                )
                .overview(DirectionsCriteria.OVERVIEW_FULL)
                .profile(profileIdentifier)
                .build()
                .enqueueCall(object : Callback<DirectionsResponse> {
                    override fun onFailure(call: Call<DirectionsResponse>, t: Throwable) {
                        // Without an answer nothing is drawn, so any route already shown stays.
                        Log.e("", "Routing failed", t)
                    }

                    override fun onResponse(call: Call<DirectionsResponse>, response: Response<DirectionsResponse>) {
                        // Retrofit gives no body for unsuccessful HTTP responses, so this case
                        // also covers rejected requests.
                        if (response.body() == null) {
                            Log.e("", "No routes found, make sure you set the right user and access token.")
                            return
                        }

                        if (response.body()!!.routes().size < 1) {
                            Log.e("", "No routes found")
                            return
                        }

                        // Only the first route is drawn; any other routes in the response are
                        // ignored.
                        val currentRoute = response.body()!!.routes()[0]


                        // The full-overview geometry is an encoded polyline at precision 6,
                        // decoded here into a LineString.
                        val feature: Feature = Feature.fromGeometry(
                                LineString.fromPolyline(currentRoute.geometry()!!, Constants.PRECISION_6
                                )
                        )
                        // The direction line layer reads its width, color and opacity from these
                        // three feature properties.
                        feature.addNumberProperty(FeatureAttributeKey.LINE_WIDTH, 4)
                        feature.addStringProperty(FeatureAttributeKey.LINE_COLOR, "#bada55")
                        feature.addNumberProperty(FeatureAttributeKey.LINE_OPERCITY, 1f)

                        mapboxBundleList[MapboxBundleIdentifier.DIRECTION]?.let {
                            val id = UUID.randomUUID().toString()
                            // The feature goes to the direction bundle's replace under a fresh
                            // random uuid.
                            it.replace(
                                    GeoObjectBoundResource(
                                            id
                                    ), feature)
                        }


                        drawDirection()
                    }
                })
    }
}
