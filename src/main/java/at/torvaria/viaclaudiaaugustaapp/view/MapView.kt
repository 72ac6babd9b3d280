package at.torvaria.viaclaudiaaugustaapp.view

import com.mapbox.geojson.Feature

/**
 * Linear scan for an exact uuid match, not the containment test in equals. Returns null when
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
