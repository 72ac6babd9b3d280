/*
 * Turns a network, local storage or cache response into a CacheResponse, so callers can handle all
 * three the same way.
 */
package at.torvaria.baselibrary.storehouse.model

object CacheResponseConverter {
	fun <T> convert(value: Response<out T>): CacheResponse<T> {
		// A CacheResponse is returned as the same instance rather than copied.
		return if (value is CacheResponse<*>) {
			value as CacheResponse<T>
		} else if (value is NetworkResponse<*>) {
			// NetworkResponse has no dataStatus, so the result starts as IDLE.
			CacheResponse(data = value.data,
				loadingStatus = value.loadingStatus,
				dataStatus = DataStatus.IDLE,
				errorMessage = value.errorMessage,
				errorMessageString = value.errorMessageString,
				error = value.error,
				dataAge = value.dataAge)
		} else if (value is LocalStorageResponse<*>) {
			CacheResponse(data = value.data,
				loadingStatus = value.loadingStatus,
				dataStatus = value.dataStatus,
				errorMessage = value.errorMessage,
				errorMessageString = value.errorMessageString,
				error = value.error,
				dataAge = value.dataAge)
		} else {
			// Any other type, MultiResponse included, is rejected.
			throw IllegalArgumentException("illegal argument")
		}
	}
}
