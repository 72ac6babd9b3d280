/*
 * Wraps a load result of type T with its loading status, error details and optional data age, and
 * gives the source-specific subclasses shared checks and description text. Callers tell the source
 * apart through type(), which subclasses supply, and read the payload through hasData or withData.
 * The companion builds one error response per source, each with ERROR status and no data argument
 * passed.
 */
package at.torvaria.baselibrary.storehouse.model

import android.content.Context
import androidx.annotation.StringRes
import at.torvaria.baselibrary.storehouse.error.StorehouseError
import java.util.Date

abstract class Response<T>(
    val data: T? = null,
    loadingStatus: LoadingStatus = LoadingStatus.IDLE,
    @StringRes errorMessage: Int? = null,
    errorMessageString: String? = null,
    error: StorehouseError? = null,
    val dataAge: Date? = null,
) : BaseResponse(
    loadingStatus,
    errorMessage,
    errorMessageString,
    error
) {

    /**
     * Redeclared as mutable overrides, seeded from the same constructor arguments handed to
     * BaseResponse, so status and error fields can be changed on this instance after it is built.
     */
    override var loadingStatus = loadingStatus
    override var errorMessage = errorMessage
    override var errorMessageString = errorMessageString
    override var error = error
    /**
     * Renders as "(STATUS, message)", resolving errorMessage through the context's string
     * resources and printing null when it is absent; errorMessageString is not part of the text.
     */
    override fun getDescription(context: Context): String {
        return "(${loadingStatus}, ${
            errorMessage?.let { context.getString(it) } ?: "null"
        })"
    }

    /**
     * Builds exactly the same text as getDescription.
     */
    override fun getShortDescription(context: Context): String {
        return "(${loadingStatus}, ${
            errorMessage?.let { context.getString(it) } ?: "null"
        })"
    }

    fun hasData(): Boolean {
        return data != null
    }

    /**
     * Each check compares the single value from type(), so a response matches at most one of these
     * four.
     */
    fun isNetworkResponse() = type() == ResponseType.NETWORK
    fun isLocalCacheResponse() = type() == ResponseType.LOCAL_STORAGE
    fun isCacheResponse() = type() == ResponseType.CACHE
    fun isMultiResponse() = type() == ResponseType.MULTI

    /**
     * Runs block only when data is non-null, so a null result means either that there was no data
     * or that block itself returned null.
     */
    fun <R> withData(block: (data: T) -> R?): R? {
        if (data != null) {
            return block(data)
        }
        return null
    }

    /**
     * Success builders put SUCCESS status on the matching subclass; the error builders below set
     * ERROR and forward the resource id, message text and error object unchanged, any of which may
     * be null.
     */
    companion object Factory {
        private fun <T> fromNetwork(data: T): NetworkResponse<T> =
            NetworkResponse(data, LoadingStatus.SUCCESS)

        private fun <T> fromLocalCache(data: T): LocalStorageResponse<T> =
            LocalStorageResponse(data, loadingStatus = LoadingStatus.SUCCESS)

        private fun <T> fromCache(data: T): CacheResponse<T> =
            CacheResponse(data, loadingStatus = LoadingStatus.SUCCESS)

        private fun <T> fromMulti(data: T): MultiResponse<T> =
            MultiResponse(data, loadingStatus = LoadingStatus.SUCCESS)

        fun <T> errorByNetwork(
            message: Int? = null,
            error: StorehouseError? = null,
            messageString: String? = null
        ): NetworkResponse<T> =
            NetworkResponse(
                loadingStatus = LoadingStatus.ERROR,
                errorMessage = message,
                errorMessageString = messageString,
                error = error,
            )

        fun <T> errorByLocalCache(
            message: Int? = null,
            error: StorehouseError? = null,
            messageString: String? = null
        ): LocalStorageResponse<T> =
            LocalStorageResponse(
                loadingStatus = LoadingStatus.ERROR,
                errorMessage = message,
                errorMessageString = messageString,
                error = error
            )

        fun <T> errorByCache(
            message: Int? = null,
            error: StorehouseError? = null,
            messageString: String? = null
        ): CacheResponse<T> =
            CacheResponse(
                loadingStatus = LoadingStatus.ERROR,
                errorMessage = message,
                errorMessageString = messageString,
                error = error
            )

        fun <T> errorByMulti(
            message: Int? = null,
            error: StorehouseError? = null,
            messageString: String? = null
        ): MultiResponse<T> =
            MultiResponse(
                loadingStatus = LoadingStatus.ERROR,
                errorMessage = message,
                errorMessageString = messageString,
                error = error
            )
    }
}
