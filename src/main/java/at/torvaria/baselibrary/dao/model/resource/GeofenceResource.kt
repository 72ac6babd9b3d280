/*
 * Wraps a Resource and reads geofence settings from its metadata map on each access, with nothing
 * cached. The radius and the entry and exit flags come from metadata, and the coordinate comes
 * from the resource's first Marker. asReminder combines these with the teaser and name into a
 * Reminder, then tags that Reminder's metadata with the resource id and object type id.
 */
package at.torvaria.baselibrary.dao.model.resource

import at.torvaria.baselibrary.dao.model.map.Marker
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.geofence.Reminder

import com.google.android.gms.maps.model.LatLng

data class GeofenceResource(val resource: Resource) {
    val radius
        /**
         * Null unless the stored value is a Double, so an integer or string radius also gives
         * null.
         */
        @JvmName("getRadius") get() = resource.metadata["radius"] as? Double
    /**
     * Same key strings as the matching entries in Resource.MetadataInfo; only ID and
     * OBJECT_TYPE_ID are used here.
     */
    object MetadataInfo {
        const val ID = "resource_id"
        const val OBJECT_TYPE_ID = "object_type_id"
        const val RELEASE_DATE = "release_date"
        const val IMAGEAUTOR = "image_autor"
        const val THUMBNAIL = "thumbnail"
        const val MEDIUMS = "mediums"
        const val GEO_OBJECTS = "geo_objects"
    }
    // flags are stored as "1"/"0" strings; anything missing counts as "0"
    val onEntry: Boolean?
        @JvmName("getOnEntry") get() = (resource.metadata["onEntry"] as? String ?: "0") == "1"
    val onExit: Boolean?
        @JvmName("getOnExit") get() = (resource.metadata["onExit"] as? String ?: "0") == "1"
    val coordinate: Position? get() = resource.firstMarker?.let { it.position }
    val asReminder: Reminder
        @JvmName("getAsReminder") get(){
            val coordinate = coordinate
            // latLng is null when the resource has no Marker among its geo objects.
            return Reminder(latLng = coordinate?.getAsGoogleLatLng(),
                    radius = radius,
                    message = resource.teaser,
                    transitionEnter = onEntry ?: false,
                    transitionExit = onExit ?: false,
                    name = resource.name)
                .apply {
                    metadata[GeofenceResource.MetadataInfo.ID] = resource.id
                    metadata[GeofenceResource.MetadataInfo.OBJECT_TYPE_ID] = resource.objectTypeId
                }
        }
}
