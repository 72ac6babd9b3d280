/*
 * Builds a MapViewModel from the Activity passed as a factory argument plus the config, resource
 * and bookmark repositories taken from Kodein.
 */
package at.torvaria.viaclaudiaaugustaapp.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.viaclaudiaaugustaapp.repository.BookmarkRepository
import at.torvaria.viaclaudiaaugustaapp.repository.ConfigRepository
import at.torvaria.viaclaudiaaugustaapp.repository.ResourceRepository
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.map.MapViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

/**
 * Unlike the other creators, this takes the full Kodein and an Activity argument, so the caller
 * must supply the Activity when requesting the view model.
 */
internal object MapViewModelCreator : ((Kodein, Activity) -> MapViewModel) {
    override fun invoke(kodein: Kodein, activity: Activity): MapViewModel {
        val configRepository: ConfigRepository = kodein.instance()
        val resourceRepository: ResourceRepository = kodein.instance()
        val bookmarkRepository: BookmarkRepository = kodein.instance()
        // The Activity must be a FragmentActivity; any other Activity makes this cast throw
        // ClassCastException.
        return MapViewModel.create(activity as FragmentActivity, configRepository, resourceRepository, bookmarkRepository)
    }
}
