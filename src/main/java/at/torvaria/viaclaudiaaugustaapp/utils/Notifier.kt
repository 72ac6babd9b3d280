/*
 * Declares the notifier type; its Android implementation is built on a LocationTracker.
 */
package at.torvaria.viaclaudiaaugustaapp.utils

import android.app.Application

/**
 * Tells the user about what is near the tracked location.
 */
interface Notifier

class AndroidNotifier(val application: Application, val locationTracker: LocationTracker) : Notifier
