package at.torvaria.viaclaudiaaugustaapp.repository

/**
 * Fallback locale used where a language parameter has a default, such as loadIcons.
 */
val DEFAULT_LANG: String = "de"
