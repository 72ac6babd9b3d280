/*
 * Holds a bookmark's points, geo-object range, linked, watch-list and route ids and highlighted
 * resources; each numeric field defaults to -1 and each list to empty.
 */
package at.torvaria.baselibrary.dao.model

import at.torvaria.baselibrary.dao.model.resource.Resource

data class Bookmark(
    val pointStart:Int = -1,
    val linkedResourceId:List<Long> = ArrayList(),
    val pointEnd:Int = -1,
    val geoObjectStart:Int = -1,
    val watchListId:List<Long> = ArrayList(),
    val hashLink:String,
    val routeResourceId:Long = -1,
    val additional:AdditionalBookmark? = null,
    val highLightResource:List<Resource> = ArrayList(),
    val geoObjectEnd:Int = -1
) {
    /**
     * Optional extra data; its targetCityId also defaults to -1.
     */
    data class AdditionalBookmark(
        val targetCityId:Long = -1
    )
}
