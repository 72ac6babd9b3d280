/*
 * Declares the location source type with a device-backed implementation and a fake one that takes
 * an isMoving flag.
 */
package at.torvaria.viaclaudiaaugustaapp.utils

import android.app.Application

/**
 * The source of the user's location; debug builds bind the fake one.
 */
interface LocationTracker

class AndroidLocationTracker(val application: Application) : LocationTracker

class FakeLocationTracker(val application: Application, val isMoving: Boolean) : LocationTracker
