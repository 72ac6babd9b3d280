/*
 * Assembles a ConfigRepository from the APIs and DAOs bound in Kodein, plus values read through
 * the Application and LocaleUtil. The object is itself a function of NoArgBindingKodein, so it can
 * be passed directly as a provider body.
 */
package at.torvaria.viaclaudiaaugustaapp.di

import android.app.Application
import at.torvaria.baselibrary.util.LocaleUtil
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.repository.ConfigRepository
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

object ConfigRepositoryFactory : (NoArgBindingKodein) -> ConfigRepository {
    override fun invoke(kodein: NoArgBindingKodein): ConfigRepository {
        // The Application and LocaleUtil are cast explicitly because the calls made on them leave
        // no parameter type to infer the binding from. The master resource id must be numeric
        // text, or toLong throws NumberFormatException.
        return ConfigRepository(
            resourceApi = kodein.instance(),
            objectTypeApi = kodein.instance(),
            categoryApi = kodein.instance(),
            cacheInfoDao = kodein.instance(),
            configurationDao = kodein.instance(),
            apiKey = (kodein.instance() as Application).getString(R.string.api_key_contwise_maps),
            language = (kodein.instance() as LocaleUtil).getSupportedContwiseLanguage(),
            masterResourceId = (kodein.instance() as Application)
                .getString(R.string.master_resource_id_contwise_maps)
                .toLong()
        )
    }
}
