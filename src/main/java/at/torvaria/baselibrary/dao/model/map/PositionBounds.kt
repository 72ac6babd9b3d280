/*
 * A map rectangle defined by its south-west and north-east corners; from() builds both corners
 * from raw coordinates and leaves their other fields at defaults.
 */
package at.torvaria.baselibrary.dao.model.map

data class PositionBounds(
        val sw: Position,
        val ne: Position
) {
    companion object {
        fun from(swLat: Double, swLng: Double, neLat: Double, neLng: Double): PositionBounds {
            return PositionBounds(Position(swLat, swLng), Position(neLat, neLng))
        }
    }
}
