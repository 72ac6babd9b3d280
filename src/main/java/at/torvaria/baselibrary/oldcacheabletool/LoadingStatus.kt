/*
 * Load progress per source; a network ERROR makes the repository fall back to local data.
 */
package at.torvaria.baselibrary.oldcacheabletool

enum class LoadingStatus {
  IDLE, LOADING, SUCCESS, ERROR
}
