/*
 * Callback contract that receives a user-info state map keyed by strings.
 */
package at.torvaria.baselibrary.storehouse

interface StateListener {
    fun isSetUserInfo(state: Map<String, Any?>)
}
