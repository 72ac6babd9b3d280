/*
 * A response read from local storage; like CacheResponse, it adds a DataStatus to the common
 * response fields.
 */
package at.torvaria.baselibrary.storehouse.model

import at.torvaria.baselibrary.storehouse.error.StorehouseError

import java.util.Date

open class LocalStorageResponse<T>(
	data: T? = null,
	var dataStatus : DataStatus = DataStatus.IDLE,
	loadingStatus : LoadingStatus = LoadingStatus.IDLE,
	errorMessage: Int? = null,
	errorMessageString: String? = null,
	error: StorehouseError? = null,
	dataAge: Date? = null
): Response<T>(data, loadingStatus, errorMessage, errorMessageString, error, dataAge) {

	override fun type(): ResponseType = ResponseType.LOCAL_STORAGE

	/**
	 * Wraps new data, keeping loadingStatus, errorMessage, error and dataAge from this response.
	 */
	override fun <T> transform(data: T?): Response<T> = LocalStorageResponse(data = data,
		loadingStatus = loadingStatus, errorMessage = errorMessage, error = error, dataAge = dataAge)
}
