/*
 * Builds the CategoryApiService when Kodein calls invoke, taking the shared OkHttpClient and the
 * Application from the container.
 */
package at.torvaria.viaclaudiaaugustaapp.di

import android.app.Application

import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.repository.CategoryApiService

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

import okhttp3.OkHttpClient

internal object CategoryApiServiceCreator : ((NoArgBindingKodein) -> CategoryApiService) {
    override fun invoke(kodein: NoArgBindingKodein): CategoryApiService {
        val okHttpClient : OkHttpClient = kodein.instance()
        val application: Application = kodein.instance()
        // The Application is needed only to resolve this string resource, which the other API
        // service creators read too.
        val baseUrl:String = application.getString(R.string.baseurl_contwise_maps)

        return CategoryApiService.Factory.create(okHttpClient, baseUrl)
    }
}
