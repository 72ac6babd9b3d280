/*
 * Wraps device, app and topic identifiers in a single requestContent payload for a
 * push-notification request.
 */
package at.torvaria.baselibrary.dao.model

data class PushNotificationMultibleServerRequest(val requestContent: Request) {
    data class Request(
        val deviceId: String?,
        val deviceToken: String?,
        val appName: String?,
        val topicIds: List<String>
    )
}
