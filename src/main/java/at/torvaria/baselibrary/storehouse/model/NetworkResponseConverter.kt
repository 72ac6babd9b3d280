/*
 * Turns a local storage or cache response into a NetworkResponse, discarding its dataStatus
 * because NetworkResponse has no such field.
 */
package at.torvaria.baselibrary.storehouse.model

object NetworkResponseConverter {

	fun <T> convert(value: Response<out T>): NetworkResponse<T> {
		// A NetworkResponse is returned as the same instance.
		return if (value is NetworkResponse<*>) {
			value as NetworkResponse<T>
		} else if (value is LocalStorageResponse<*>) {
			NetworkResponse(data = value.data,
				loadingStatus = value.loadingStatus,
				errorMessage = value.errorMessage,
				errorMessageString = value.errorMessageString,
				error = value.error,
				dataAge = value.dataAge)
		} else if (value is CacheResponse<*>) {
			NetworkResponse(data = value.data,
				loadingStatus = value.loadingStatus,
				errorMessage = value.errorMessage,
				errorMessageString = value.errorMessageString,
				error = value.error,
				dataAge = value.dataAge)
		} else {
			// Other types, MultiResponse included, throw IllegalArgumentException instead of being
			// converted.
			throw IllegalArgumentException("illegal argument")
		}
	}
}
