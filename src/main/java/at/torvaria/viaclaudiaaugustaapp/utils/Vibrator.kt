/*
 * Declares the vibrator type with an Android implementation and a fake one.
 */
package at.torvaria.viaclaudiaaugustaapp.utils

import android.app.Application

/**
 * Haptic feedback; debug builds bind the fake one.
 */
interface Vibrator

class AndroidVibrator(val application: Application) : Vibrator

class FakeVibrator(val application: Application) : Vibrator
