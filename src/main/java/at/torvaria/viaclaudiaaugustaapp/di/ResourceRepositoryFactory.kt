/*
 * Builds a ResourceRepository from three Kodein-bound collaborators, plus an API key read from the
 * Application's string resources and a language chosen by LocaleUtil.
 */
package at.torvaria.viaclaudiaaugustaapp.di

import android.app.Application
import at.torvaria.baselibrary.util.LocaleUtil
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.repository.ResourceRepository
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

object ResourceRepositoryFactory : (NoArgBindingKodein) -> ResourceRepository {
    override fun invoke(kodein: NoArgBindingKodein): ResourceRepository {
        // The explicit casts supply the types Kodein needs, because getString and
        // getSupportedContwiseLanguage give no expected type for instance() to infer.
        return ResourceRepository(
            resourceApi = kodein.instance(),
            cacheInfoDao = kodein.instance(),
            resourceDao = kodein.instance(),
            apiKey = (kodein.instance() as Application).getString(R.string.api_key_contwise_maps),
            language = (kodein.instance() as LocaleUtil).getSupportedContwiseLanguage()
        )
    }
}
