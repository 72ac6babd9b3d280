/*
 * A response read from the cache, which adds a DataStatus to the common response fields.
 */
package at.torvaria.baselibrary.storehouse.model

import at.torvaria.baselibrary.storehouse.error.StorehouseError

import java.util.Date

open class CacheResponse<T>(
	data: T? = null,
	var dataStatus : DataStatus = DataStatus.IDLE,
	loadingStatus : LoadingStatus = LoadingStatus.IDLE,
	errorMessage: Int? = null,
	errorMessageString: String? = null,
	error: StorehouseError? = null,
	dataAge: Date? = null
): Response<T>(data, loadingStatus, errorMessage, errorMessageString, error, dataAge) {

	override fun type(): ResponseType = ResponseType.CACHE

	/**
	 * Wraps new data in a CacheResponse, so callers can map the payload while dataStatus,
	 * loadingStatus, errorMessage, error and dataAge are carried over from this response.
	 */
	override fun <T> transform(data: T?): Response<T> = CacheResponse(
		data = data,
		dataStatus = dataStatus,
		loadingStatus = loadingStatus,
		errorMessage = errorMessage,
		error = error,
		dataAge = dataAge)
}
