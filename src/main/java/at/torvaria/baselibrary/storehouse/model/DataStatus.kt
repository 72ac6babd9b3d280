/*
 * Marks held data as STALE; IDLE is the default.
 */
package at.torvaria.baselibrary.storehouse.model

enum class DataStatus {
	IDLE,
	STALE
}
