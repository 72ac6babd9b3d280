/*
 * Holds one resource with its geo objects, media and a free-form metadata map, and derives views
 * from them on every access. The Polyline and Marker lists are rebuilt by type-filtering
 * geoObjects each time, and firstMarker builds on the Marker list. asSimpleResource copies the
 * text fields into a SimpleResource and stores the geo objects, media, ids and object type in its
 * metadata under the MetadataInfo keys.
 */
package at.torvaria.baselibrary.dao.model.resource

import at.torvaria.baselibrary.dao.model.Medium
import at.torvaria.baselibrary.dao.model.map.GeoObject
import at.torvaria.baselibrary.dao.model.map.Marker
import at.torvaria.baselibrary.dao.model.map.Polyline
import at.torvaria.baselibrary.view.model.SimpleResource

data class Resource(val id: Long = -1, val name: String? = null, val teaser: String? = null,
                    val description: String? = null, val objectTypeId: Long = -1,
                    val metadata: Map<String, Any> = HashMap(),
                    val geoObjects: List<GeoObject> = ArrayList(),
                    val mediums: MutableList<Medium> = ArrayList(),
                    val objectType: String? = null){
    object MetadataInfo {
        const val ID = "resource_id"
        const val OBJECT_TYPE_ID = "object_type_id"
        const val RELEASE_DATE = "release_date"
        const val IMAGEAUTOR = "image_autor"
        const val THUMBNAIL = "thumbnail"
        const val MEDIUMS = "mediums"
        const val GEO_OBJECTS = "geo_objects"
        const val OBJECT_TYPE = "object_type"
    }
    /**
     * Table and column names, including point columns and south-west and north-east corner
     * columns.
     */
    companion object {
        val TABLE = "resource"
        val COLUMN_ID = "id"
        val COLUMN_NAME = "name"
        val COLUMN_JSON = "json"
        val COLUMN_LAT = "lat"
        val COLUMN_LNG = "lng"
        val COLUMN_SW_LAT = "sw_lat"
        val COLUMN_SW_LNG = "sw_lng"
        val COLUMN_NE_LAT = "ne_lat"
        val COLUMN_NE_LNG = "ne_lng"
    }
    /**
     * Uses only the first geo object's anchorMarker, so the result is null if that one has none,
     * even when later objects do; empty geoObjects also gives null.
     */
    val anchorMarker: Marker? get() = geoObjects.map { it.anchorMarker }.firstOrNull()
    /**
     * True only when "functional" is stored as the Double 1.0; a string "1" or an Int 1 both give
     * false.
     */
    val functional get(): Boolean = (metadata["functional"] as? Double)?.let { it == 1.0 } ?: false
    val allPolylines get(): List<Polyline> = ArrayList<Polyline>().apply {
        geoObjects.forEach {
            if(it is Polyline) add(it)
        }
    }
    val allMakers get(): List<Marker> = ArrayList<Marker>().apply {
        geoObjects.forEach {
            if(it is Marker) add(it)
        }
    }
    /**
     * The first Marker in geoObjects order, skipping polylines and other types; null if there is
     * none.
     */
    val firstMarker get(): Marker? = allMakers.firstOrNull()
    val asSimpleResource: SimpleResource
        @JvmName("getAsSimpleResource") get(){
            return SimpleResource(name, teaser, description).apply {
                metadata[MetadataInfo.GEO_OBJECTS] = geoObjects
                metadata[MetadataInfo.MEDIUMS] = mediums
                metadata[MetadataInfo.ID] = id
                metadata[MetadataInfo.OBJECT_TYPE_ID] = objectTypeId
                // The object type key is absent when objectType is null, so readers must allow for
                // a missing entry.
                objectType?.let { metadata[MetadataInfo.OBJECT_TYPE] = it }
            }
        }
}
