/*
 * Declares two Kodein modules that wire up the app's objects. serviceObjectModule binds
 * repositories, API services, DAOs and per-activity view model factories, and utilsModule binds
 * the HTTP client, database, file and locale helpers and the device-facing helpers. Inline
 * bindings pull their dependencies from the same container through instance(), and some of those
 * dependencies live in the other module: BookmarkRepository needs LocaleUtil, and BeaconService
 * needs ResourceRepository. So both modules must be imported into one container, which must also
 * provide Application and Context, since neither is bound here.
 */
package at.torvaria.viaclaudiaaugustaapp.di

import android.app.Application
import android.content.Context

import androidx.fragment.app.FragmentActivity

import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.baselibrary.geofence.ReminderRepository
import at.torvaria.baselibrary.dao.util.HttpClientFactory
import at.torvaria.baselibrary.service.FileService
import at.torvaria.baselibrary.util.LocaleUtil
import at.torvaria.viaclaudiaaugustaapp.BuildConfig
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.dao.ContwiseConfigurationDao
import at.torvaria.viaclaudiaaugustaapp.dao.ResourceDao
import at.torvaria.viaclaudiaaugustaapp.dao.util.DatabaseHelper
import at.torvaria.viaclaudiaaugustaapp.repository.BookmarkApiService
import at.torvaria.viaclaudiaaugustaapp.repository.BookmarkRepository
import at.torvaria.viaclaudiaaugustaapp.repository.CategoryApiService
import at.torvaria.viaclaudiaaugustaapp.repository.ConfigRepository
import at.torvaria.viaclaudiaaugustaapp.repository.ObjectTypeApiService
import at.torvaria.viaclaudiaaugustaapp.repository.ResourceApiService
import at.torvaria.viaclaudiaaugustaapp.repository.ResourceRepository
import at.torvaria.viaclaudiaaugustaapp.service.BeaconService
import at.torvaria.viaclaudiaaugustaapp.service.GeofenceBroadcastReceiver
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.bookmark.BookmarkViewModel
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.DiscoverViewModel
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.ResourceContentActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.map.MapViewModel
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.setting.SettingsViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton

import okhttp3.OkHttpClient

val serviceObjectModule = Kodein.Module {

    // The Contwise maps API key from string resources and the result of
    // getSupportedContwiseLanguage() are read only once, when this singleton is first built. A
    // later locale change therefore does not reach the stored repository.
    bind<BookmarkRepository>() with singleton {
        val api: BookmarkApiService = instance()
        val cacheInfoDao: CacheInfoDao = instance()
        val configurationDao: ContwiseConfigurationDao = instance()
        val app: Application = instance()
        BookmarkRepository(api, cacheInfoDao, configurationDao,
            app.getString(R.string.api_key_contwise_maps),
            instance<LocaleUtil>().getSupportedContwiseLanguage())
    }

    // These singletons take creator or factory objects instead of lambdas. Each object is run only
    // on the first request, and its result is then reused for every later request.
    bind<BookmarkApiService>() with singleton(BookmarkApiServiceCreator)
    bind<CategoryApiService>() with singleton(CategoryApiServiceCreator)
    bind<ObjectTypeApiService>() with singleton(ObjectTypeApiServiceCreator)
    bind<ResourceApiService>() with singleton(ResourceApiServiceCreator)
    bind<CacheInfoDao>() with singleton(CacheInfoDaoCreator)
    bind<ContwiseConfigurationDao>() with singleton(ContwiseConfigurationDaoCreator)
    bind<ResourceDao>() with singleton(ResourceDaoCreator)
    bind<ConfigRepository>() with singleton(ConfigRepositoryFactory)
    bind<ResourceRepository>() with singleton(ResourceRepositoryFactory)
    // Built from the Application rather than an activity, so the repository is not tied to any one
    // screen's lifetime. It is handed the GeofenceBroadcastReceiver class, not an instance.
    bind<ReminderRepository>() with singleton {
        ReminderRepository(instance<Application>(), GeofenceBroadcastReceiver::class.java)
    }

    // The screens retrieve their view models with with(activity).instance(), so each is a factory
    // of the activity that scopes it.
    bind<DiscoverViewModel>() with factory { activity: FragmentActivity -> DiscoverViewModelFactory(this, activity) }
    bind<BookmarkViewModel>() with factory { activity: FragmentActivity -> BookmarkViewModelFactory(this, activity) }
    bind<MapViewModel>() with factory { activity: FragmentActivity -> MapViewModelCreator(this, activity) }
    bind<SettingsViewModel>() with factory { activity: FragmentActivity -> SettingsViewModelFactory(this, activity) }
}

val utilsModule = Kodein.Module {

    // A single OkHttpClient is shared across the app. OkHttp keeps its connection pool and cache
    // per client, so separate clients would duplicate them.
    bind<OkHttpClient>() with singleton {
        HttpClientFactory.create()
    }

    bind<DatabaseHelper>() with singleton {
        val app: Application = instance()
        DatabaseHelper.getInstance(app)
    }

    bind<FileService>() with singleton {
        val ctx: Context = instance()
        FileService(ctx)
    }

    // Supported languages, with English as the fallback
    bind<LocaleUtil>() with singleton {
        LocaleUtil(arrayOf("de", "en", "it"), "en")
    }

    // Debug builds get FakeLocationTracker and release builds get AndroidLocationTracker. Because
    // Notifier takes this tracker, the choice also reaches notifications.
    bind<at.torvaria.viaclaudiaaugustaapp.utils.LocationTracker>() with singleton {
        if (BuildConfig.DEBUG) {
            at.torvaria.viaclaudiaaugustaapp.utils.FakeLocationTracker(instance<Application>(), true)
        } else {
            at.torvaria.viaclaudiaaugustaapp.utils.AndroidLocationTracker(
                instance<Application>()
            )
        }
    }

    // Requesting ZoneClient builds Notifier if it doesn't exist yet, which in turn builds
    // LocationTracker, so the first request can create all three.
    bind<at.torvaria.viaclaudiaaugustaapp.utils.ZoneClient>() with singleton {
        at.torvaria.viaclaudiaaugustaapp.utils.AndroidZoneClient(
            instance<Application>(), instance<at.torvaria.viaclaudiaaugustaapp.utils.Notifier>()
        )
    }

    // The build type picks the vibrator the same way it picks the location tracker: FakeVibrator
    // in debug, AndroidVibrator in release.
    bind<at.torvaria.viaclaudiaaugustaapp.utils.Vibrator>() with singleton {
        if (BuildConfig.DEBUG) {
            at.torvaria.viaclaudiaaugustaapp.utils.FakeVibrator(instance<Application>())
        } else {
            at.torvaria.viaclaudiaaugustaapp.utils.AndroidVibrator(
                instance<Application>()
            )
        }
    }

    // The notifier is an AndroidNotifier in every build. It differs between debug and release only
    // through the LocationTracker it receives.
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
    // A scan of 10 seconds every 5 minutes while in the foreground.
    bind<BeaconService>() with singleton {
        // Both periods are in milliseconds: 5 * 60 * 1000L gives 300000 between scans, and each
        // scan lasts 10000. The first BeaconService request also builds ResourceRepository through
        // ResourceRepositoryFactory if it doesn't exist yet.
        BeaconService.create(
                instance<Application>(),
                instance<ResourceRepository>(),
                foregroundBetweenScanPeriod = 5 * 60 * 1000L,
                foregroundScanPeriod = 10000L,
                activityClass = ResourceContentActivity::class.java
        )
    }
}
