/*
 * Ties a map feature's uuid to its group, category, geo object and resource; equality and hash use
 * only the uuid, so records sharing a uuid act as the same set or map key.
 */
package at.torvaria.viaclaudiaaugustaapp.view

import at.torvaria.baselibrary.dao.model.map.GeoObject
import at.torvaria.baselibrary.dao.model.resource.Resource

data class GeoObjectBoundResource(var uuid: String, var groupIdentifier:String = "detault", var categoryId:Long= -1L,var geoObject: GeoObject? = null, var resource: Resource? = null){
    override fun hashCode(): Int {
        return this.uuid.hashCode()
    }

    // Equal when the uuids are equal, as the hash is
    override fun equals(other: Any?): Boolean {
      if (other is GeoObjectBoundResource) {
          return other.uuid == this.uuid
      }

        return false
    }
}
