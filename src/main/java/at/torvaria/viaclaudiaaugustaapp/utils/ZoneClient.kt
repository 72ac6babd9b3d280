/*
 * Declares the zone client type; its Android implementation is built on a Notifier.
 */
package at.torvaria.viaclaudiaaugustaapp.utils

import android.app.Application

/**
 * Watches the zones along the route and reports them through its notifier.
 */
interface ZoneClient

class AndroidZoneClient(val application: Application, val notifier: Notifier) : ZoneClient
