/*
 * Contract for every response: mutable loading status and error fields, Context-based description
 * text, and a type() naming its source.
 */
package at.torvaria.baselibrary.storehouse.model

import android.content.Context
import at.torvaria.baselibrary.storehouse.error.StorehouseError

interface SHRespondable {
    var loadingStatus: LoadingStatus
    var errorMessage: Int?
    var errorMessageString: String?
    var error: StorehouseError?
    fun getDescription(context: Context): String
    fun getShortDescription(context: Context): String
    fun type(): ResponseType
}
