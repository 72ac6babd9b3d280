/*
 * Wraps device, token, app name and topic values in a nested request object, and every one of
 * these values may be null.
 */
package at.torvaria.baselibrary.dao.model

data class PushNotificationServerRequest(
        val requestContent: Request
) {
    data class Request(
            val deviceId: String?,
            val deviceToken: String?,
            val appName: String?,
            val topicId: String?
    )
}
