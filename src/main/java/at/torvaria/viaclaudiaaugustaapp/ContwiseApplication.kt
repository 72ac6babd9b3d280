/*
 * Sets up the app's Kodein dependency container from an Android module and two app modules. At
 * startup it turns on AppCompat vector resources, initialises Fresco and takes the BeaconService
 * out of the container.
 */
package at.torvaria.viaclaudiaaugustaapp

import android.app.Application

import androidx.appcompat.app.AppCompatDelegate

import at.torvaria.viaclaudiaaugustaapp.di.serviceObjectModule
import at.torvaria.viaclaudiaaugustaapp.di.utilsModule
import at.torvaria.viaclaudiaaugustaapp.service.BeaconService

import com.facebook.drawee.backends.pipeline.Fresco
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.github.salomonbrys.kodein.android.autoAndroidModule

class ContwiseApplication : Application(), KodeinAware {

    override val kodein by Kodein.lazy {
        import(autoAndroidModule(this@ContwiseApplication))
        import(utilsModule)
        import(serviceObjectModule)
    }

    lateinit var beaconService: BeaconService

    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        Fresco.initialize(this)

        // Asking for the instance forces the lazy container to build here, and reading
        // beaconService before onCreate has set it throws.
        beaconService = this.instance()
    }
}
