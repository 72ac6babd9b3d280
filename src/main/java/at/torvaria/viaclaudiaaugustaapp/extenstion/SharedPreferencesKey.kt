package at.torvaria.viaclaudiaaugustaapp.extenstion

/**
 * Enum class for the SharePreferencesKeys, the key should be reference as their name within this class.
 */
 enum class SharedPreferencesKey(var default: Any? = null) {
    /**
     * Keys are stored under these enum names, so renaming an entry loses its saved value.
     */
    WithRootResourceIsSelect,
    WithDirectionsProfileIsSelect,
    IsPreviewSkipped
}
