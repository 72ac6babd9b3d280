/*
 * Names each response source, with a string label per constant.
 */
package at.torvaria.baselibrary.storehouse.model

enum class ResponseType(val type: String) {
    NETWORK("network"),
    LOCAL_STORAGE("localStorage"),
    CACHE("cache"),
    MULTI("multi"),
    SIMPLY_EXECUTE("simplyExecute"),
}
