/*
 * Receives errors thrown by network loads during staged loading.
 */
package at.torvaria.baselibrary.oldcacheabletool

@Deprecated("This class is obsolete, please use Storehouse instead")
interface CacheableLoggable {

  fun error(t: Throwable)

}
