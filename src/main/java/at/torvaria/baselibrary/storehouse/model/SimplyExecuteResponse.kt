/*
 * Response for an operation with no payload, carrying only status and error fields and reporting
 * SIMPLY_EXECUTE as its type.
 */
package at.torvaria.baselibrary.storehouse.model

import at.torvaria.baselibrary.storehouse.error.StorehouseError

open class SimplyExecuteResponse(
    loadingStatus: LoadingStatus = LoadingStatus.IDLE,
    errorMessage: Int? = null,
    errorMessageString: String? = null,
    error: StorehouseError? = null,
) : BaseResponse(
    loadingStatus, errorMessage, errorMessageString, error
) {
    override fun type() = ResponseType.SIMPLY_EXECUTE

    /**
     * Ignores data and drops errorMessageString from the copy.
     */
    override fun <S> transform(data: S?) = SimplyExecuteResponse(
        loadingStatus,
        errorMessage,
        null,
        error
    )
}
