/*
 * Builds the BookmarkApiService for Kodein; the object itself is the binding function, so Kodein
 * calls invoke, which fetches the shared OkHttpClient and Application from the container and hands
 * them to the service factory.
 */
package at.torvaria.viaclaudiaaugustaapp.di

import android.app.Application

import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.repository.BookmarkApiService

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

import okhttp3.OkHttpClient

internal object BookmarkApiServiceCreator : ((NoArgBindingKodein) -> BookmarkApiService) {
    override fun invoke(kodein: NoArgBindingKodein): BookmarkApiService {
        val okHttpClient: OkHttpClient = kodein.instance()
        val application: Application = kodein.instance()
        // The base URL is read from string resources; the Category, ObjectType and Resource API
        // creators read this same key, so all four services target one host.
        val baseUrl = application.getString(R.string.baseurl_contwise_maps)

        return BookmarkApiService.Factory.create(okHttpClient, baseUrl)
    }
}
