/*
 * Checks how GeofenceResources become reminders, and how ReminderRepository stores reminders and
 * registers them with the geofencing client. geofenceResource builds a resource with a 100 m
 * radius and entry and exit flags given as "1" or "0" text. It also adds one marker at latitude 47
 * and longitude 10 + id, unless marker is false.
 */
package at.torvaria.baselibrary.geofence

import android.Manifest
import android.content.BroadcastReceiver
import at.torvaria.baselibrary.dao.model.map.Marker
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.resource.GeofenceResource
import at.torvaria.baselibrary.dao.model.resource.Resource
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReminderRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val client = LocationServices.getGeofencingClient(context)

    private fun geofenceResource(id: Long, onEntry: String, onExit: String, marker: Boolean = true) = GeofenceResource(Resource(
        id = id, name = "Place $id", teaser = "Near $id", objectTypeId = 30,
        metadata = mapOf("radius" to 100.0, "onEntry" to onEntry, "onExit" to onExit),
        geoObjects = if (marker) listOf(Marker("m$id", Position(47.0, 10.0 + id))) else emptyList()
    ))

    @Test
    fun aGeofenceResourceBecomesAReminderWithItsRadiusTransitionsAndResource() {
        val reminder = geofenceResource(7, onEntry = "0", onExit = "1").asReminder
        // The marker's longitude is 10 + 7 = 17.
        assertEquals(17.0, reminder.latLng!!.longitude, 1e-9)
        assertEquals(100.0, reminder.radius)
        // onEntry "0" and onExit "1" give entry off and exit on.
        assertEquals(listOf(false, true), listOf(reminder.transitionEnter, reminder.transitionExit))
        // The teaser becomes the message, and the resource id goes into the metadata.
        assertEquals("Near 7", reminder.message)
        assertEquals(7L, reminder.metadata[GeofenceResource.MetadataInfo.ID])
        // Without a marker the reminder has no position.
        assertNull(geofenceResource(8, "1", "0", marker = false).asReminder.latLng)
    }

    @Test
    fun remindersAreStoredOnceRegisteredFoundByIdAndRemoved() {
        // Cleared so the key checks see only this test's geofences; each entry's first is the
        // registered Geofence.
        client.registered.clear()
        val repository = ReminderRepository(context, BroadcastReceiver::class.java)
        val first = geofenceResource(1, "1", "0").asReminder
        val second = geofenceResource(2, "1", "1").asReminder

        repository.add(first)
        // Without fine location permission, add stores nothing.
        assertNull(repository[first.id])

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        repository.add(first)
        repository.add(second)
        repository.add(geofenceResource(3, "0", "0").asReminder)
        repository.add(geofenceResource(4, "1", "0", marker = false).asReminder)
        // Only first and second are registered: the third has no transition enabled and the fourth
        // has no position.
        assertEquals(setOf(first.id, second.id), client.registered.keys)
        // With both flags on, the transition mask is ENTER or EXIT.
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT, client.registered[second.id]!!.first.transitionTypes)
        assertEquals("Place 1", repository[first.id]!!.name)
        // last is the most recently stored reminder, not one of the unregistered reminders added
        // after it.
        assertEquals(second.id, repository.last!!.id)
        // Looking up a list of geofences returns their reminders in the list's order.
        assertEquals(listOf(second.id, first.id), repository[listOf(client.registered[second.id]!!.first, client.registered[first.id]!!.first)].map { it.id })

        var removed = false
        // The success callback has already run by the time remove returns.
        repository.remove(first, success = { removed = true })
        assertTrue(removed)
        assertNull(repository[first.id])
        assertEquals(setOf(second.id), client.registered.keys)

        // removeAll clears the store, so last is null, and it also clears the client's
        // registrations.
        repository.removeAll()
        assertNull(repository.last)
        assertTrue(client.registered.isEmpty())
    }
}
