/*
 * Preference keys, each with a mutable default that starts as null.
 */
package at.torvaria.baselibrary.extenstion

enum class SharedPreferencesKey(var default: Any? = null) {
    IsFirstTime,
    IsAcceptAgb,
    LanguageType,
    AppId,
    BookmarkHashLink,
    SelectedCategory,
    BluetoothDismissed,
    BeaconSwitchChecked }
