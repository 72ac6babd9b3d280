/*
 * Holds a single boolean result, which is the whole content of the push notification server's
 * reply.
 */
package at.torvaria.baselibrary.dao.model

data class PushNotificationServerResponce (
    val result: Boolean
)
