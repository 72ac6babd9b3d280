package at.torvaria.viaclaudiaaugustaapp.di

import android.app.Application

import at.torvaria.viaclaudiaaugustaapp.BuildConfig
import at.torvaria.viaclaudiaaugustaapp.repository.ResourceRepository
import at.torvaria.viaclaudiaaugustaapp.service.BeaconService
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.ResourceContentActivity

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton

val utilsModule = Kodein.Module {

    // Debug builds get FakeLocationTracker, so location-driven features can run without real
    // positioning.
    bind<at.torvaria.viaclaudiaaugustaapp.utils.LocationTracker>() with singleton {
        if (BuildConfig.DEBUG) {
            at.torvaria.viaclaudiaaugustaapp.utils.FakeLocationTracker(instance<Application>(), true)
        } else {
            at.torvaria.viaclaudiaaugustaapp.utils.AndroidLocationTracker(
                instance<Application>()
            )
        }
    }

    // Resolving ZoneClient also creates the Notifier singleton and, through it, the
    // LocationTracker.
    bind<at.torvaria.viaclaudiaaugustaapp.utils.ZoneClient>() with singleton {
        at.torvaria.viaclaudiaaugustaapp.utils.AndroidZoneClient(
            instance<Application>(), instance<at.torvaria.viaclaudiaaugustaapp.utils.Notifier>()
        )
    }

    // Debug builds use FakeVibrator instead of AndroidVibrator.
    bind<at.torvaria.viaclaudiaaugustaapp.utils.Vibrator>() with singleton {
        if (BuildConfig.DEBUG) {
            at.torvaria.viaclaudiaaugustaapp.utils.FakeVibrator(instance<Application>())
        } else {
            at.torvaria.viaclaudiaaugustaapp.utils.AndroidVibrator(
                instance<Application>()
            )
        }
    }

    bind<at.torvaria.viaclaudiaaugustaapp.utils.Notifier>() with singleton {
        if (BuildConfig.DEBUG) {
            at.torvaria.viaclaudiaaugustaapp.utils.AndroidNotifier(
                instance<Application>(), instance<at.torvaria.viaclaudiaaugustaapp.utils.LocationTracker>()
            )
        } else {
            at.torvaria.viaclaudiaaugustaapp.utils.AndroidNotifier(
                instance<Application>(), instance<at.torvaria.viaclaudiaaugustaapp.utils.LocationTracker>()
            )
        }
    }

    // Each singleton is built lazily on first request, so the order of bindings in this module
    // does not matter. Notifier needs LocationTracker, and ZoneClient needs Notifier.
    bind<BeaconService>() with singleton {
        BeaconService.create(
                instance<Application>(),
                instance<ResourceRepository>(),
                minTimeForChecking = 5 * 60 * 1000L,
                minDistForChecking = 10000L,
                classForMoveOn = ResourceContentActivity::class.java
        )
    }
}
