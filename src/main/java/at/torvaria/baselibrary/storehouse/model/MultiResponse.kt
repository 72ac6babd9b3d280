/*
 * A response whose reported kind comes from originalTyp. The kind is MULTI unless a converter
 * records the kind of source it was built from.
 */
package at.torvaria.baselibrary.storehouse.model

import at.torvaria.baselibrary.storehouse.error.StorehouseError

import java.util.Date

open class MultiResponse<T>(
	data: T? = null,
	var originalTyp : ResponseType = ResponseType.MULTI,
	loadingStatus : LoadingStatus = LoadingStatus.IDLE,
	errorMessage: Int? = null,
	errorMessageString: String? = null,
	error: StorehouseError? = null,
	dataAge: Date? = null
): Response<T>(data, loadingStatus, errorMessage, errorMessageString, error, dataAge) {

	/**
	 * Returns originalTyp, so a converted NetworkResponse reports NETWORK instead of MULTI.
	 */
	override fun type(): ResponseType = originalTyp

	override fun <S> transform(data: S?): Response<S> = MultiResponse(data = data,
		loadingStatus = loadingStatus, errorMessage = errorMessage, error = error, dataAge = dataAge)
}
