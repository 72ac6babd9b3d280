/*
 * Flattens polylines into one list of their positions, keeping polyline order and duplicates.
 */
package at.torvaria.baselibrary.dao.model.map

val List<Polyline>.allPositions: List<Position>
    get() {
        val positions = ArrayList<Position>()
        forEach { positions.addAll(it.positions) }
        return positions
    }
