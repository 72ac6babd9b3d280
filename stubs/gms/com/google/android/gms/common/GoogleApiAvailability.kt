/*
 * Stand-in for Google Play services' availability check. This host has no Play services app, so
 * it answers SERVICE_MISSING, as a device without it does: mapbox android-core's location engine
 * then takes the user's location from the platform's LocationManager.
 */
package com.google.android.gms.common

import android.content.Context

class GoogleApiAvailability private constructor() {
    companion object {
        const val SERVICE_MISSING = 1

        @JvmStatic
        fun getInstance() = GoogleApiAvailability()
    }

    /**
     * The context is ignored, where Play services checks the installed app.
     */
    fun isGooglePlayServicesAvailable(context: Context): Int = SERVICE_MISSING
}
