/*
 * Marks where loaded data came from; failed network fallbacks report LOCAL_CACHE_NOT_AVAILABLE as
 * NOT_AVAILABLE.
 */
package at.torvaria.baselibrary.oldcacheabletool

enum class DataStatus {
  LOCAL_CACHE_NOT_AVAILABLE, FROM_LOCAL_CACHE, FROM_LOCAL_CACHE_BUT_STALE, FROM_SERVER, NOT_AVAILABLE
}
