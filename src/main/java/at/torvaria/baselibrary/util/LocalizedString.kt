/*
 * Names the library's shared UI strings and maps each to its string resource, so callers can get
 * the text through a Context.
 */
package at.torvaria.baselibrary.util

import android.content.Context

import androidx.annotation.StringRes

import at.torvaria.baselibrary.R

enum class LocalizedString {

    Select,
    TakePhoto,
    PhotoLibrary,
    Loading,
    Info,
    Skip,
    Return,
    Continue,
    Refresh,
    GeneralErrorInfo,
    GeneralErrorInfoShort,
    Update,
    Cancel,
    Search,
    EnterSearchTerm,
    GeneralLoadDataErrorInfo,
    Warning,
    Restart;

    /**
     * The when is an exhaustive expression over the enum, so adding a constant without a resource
     * branch fails to compile.
     */
    @StringRes
    fun getStringRes(): Int = when (this) {

        Select -> R.string.select
        TakePhoto -> R.string.takePhoto
        PhotoLibrary -> R.string.photoLibrary
        Loading -> R.string.loading
        Info -> R.string.info
        Skip -> R.string.skip
        // The resource names carry an underscore because return and continue are Kotlin keywords.
        Return -> R.string._return
        Continue -> R.string._continue
        Refresh -> R.string.refresh
        GeneralErrorInfo -> R.string.generalErrorInfo
        GeneralErrorInfoShort -> R.string.generalErrorInfoShort
        Update -> R.string.update
        Cancel -> R.string.cancel
        Search -> R.string.search
        EnterSearchTerm -> R.string.enterSearchTerm
        GeneralLoadDataErrorInfo -> R.string.generalLoadDataErrorInfo
        Warning -> R.string.warning
        Restart -> R.string.restart
    }

    /**
     * Resolves through the given Context, so the text follows that Context's locale and
     * configuration.
     */
    fun toString(context: Context): String = context.getString(getStringRes())
}
