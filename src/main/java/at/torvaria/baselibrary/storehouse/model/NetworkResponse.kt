/*
 * A response fetched over the network, holding only the common response fields without any
 * DataStatus.
 */
package at.torvaria.baselibrary.storehouse.model

import at.torvaria.baselibrary.storehouse.error.StorehouseError

import java.util.Date

open class NetworkResponse<T>(
	data: T? = null,
	loadingStatus : LoadingStatus = LoadingStatus.IDLE,
	errorMessage: Int? = null,
	errorMessageString: String? = null,
	error: StorehouseError? = null,
	dataAge: Date? = null
): Response<T>(data, loadingStatus, errorMessage, errorMessageString, error, dataAge) {

	override fun type(): ResponseType = ResponseType.NETWORK

	/**
	 * Maps the payload to another type S, keeping loadingStatus, errorMessage, error and dataAge.
	 */
	override fun <S> transform(data: S?): Response<S> = NetworkResponse(
		data = data,
		loadingStatus = loadingStatus,
		errorMessage = errorMessage,
		error = error,
		dataAge = dataAge)
}
