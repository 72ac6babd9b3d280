/*
 * Turns a list of geofence resources into Reminders, one per element, in the same order.
 */
@file:JvmName("GeofenceResourceKt")

package at.torvaria.baselibrary.dao.model.resource

import at.torvaria.baselibrary.geofence.Reminder

val List<GeofenceResource>.asReminder: List<Reminder> get() = map { it.asReminder }
