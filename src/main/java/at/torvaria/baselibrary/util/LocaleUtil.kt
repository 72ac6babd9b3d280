/*
 * Picks the app language from the device locale's language, falling back to a configured default
 * code.
 */
package at.torvaria.baselibrary.util

import java.util.Locale

class LocaleUtil(private val supportedAppLanguage: Array<String> = arrayOf(), private var defaultLanguage: String = LanguageCode.EN) {

    /**
     * Gets the supported language code if found or the default language.
     */
    fun getSupportedContwiseLanguage(): String {

        val lang: String = Locale.getDefault().language.toLowerCase()
        for (supportedLang in supportedAppLanguage) {
            // Substring match, not equality: the first listed code found inside the device
            // language wins, so array order matters.
            if (lang.contains(supportedLang)) {
                return supportedLang
            }
        }
        return defaultLanguage
    }

    object LanguageCode {
        const val DE = "de"
        const val EN = "en"
        const val IT = "it"
    }

}
