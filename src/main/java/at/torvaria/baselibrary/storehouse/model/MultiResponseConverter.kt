/*
 * Wraps a network, local storage or cache response in a MultiResponse and records the source kind
 * in originalTyp, so type() still reports that kind.
 */
package at.torvaria.baselibrary.storehouse.model

object MultiResponseConverter {
	
	fun <T> convert(value: Response<out T>): MultiResponse<T> {
		// An existing MultiResponse comes back unchanged and keeps its own originalTyp.
		return if (value is MultiResponse<*>) {
			value as MultiResponse<T>
		} else if (value is NetworkResponse<*>) {
			// Every branch copies the same fields and differs only in originalTyp. MultiResponse
			// has no dataStatus, so the dataStatus of local storage or cache input is dropped.
			MultiResponse(data = value.data,
				originalTyp = ResponseType.NETWORK,
				loadingStatus = value.loadingStatus,
				errorMessage = value.errorMessage,
				errorMessageString = value.errorMessageString,
				error = value.error,
				dataAge = value.dataAge)
		} else if (value is LocalStorageResponse<*>) {
			MultiResponse(data = value.data,
				originalTyp = ResponseType.LOCAL_STORAGE,
				loadingStatus = value.loadingStatus,
				errorMessage = value.errorMessage,
				errorMessageString = value.errorMessageString,
				error = value.error,
				dataAge = value.dataAge)
		} else if (value is CacheResponse<*>) {
			MultiResponse(data = value.data,
				originalTyp = ResponseType.CACHE,
				loadingStatus = value.loadingStatus,
				errorMessage = value.errorMessage,
				errorMessageString = value.errorMessageString,
				error = value.error,
				dataAge = value.dataAge)
		} else {
			// Any other Response subclass throws.
			throw IllegalArgumentException("illegal argument")
		}
	}
}
