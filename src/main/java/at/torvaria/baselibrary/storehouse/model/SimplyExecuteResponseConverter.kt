/*
 * Copies status, resource message, message text and error from any BaseResponse into a new
 * SimplyExecuteResponse.
 */
package at.torvaria.baselibrary.storehouse.model

object SimplyExecuteResponseConverter {
    fun convert(value: BaseResponse): SimplyExecuteResponse =
        SimplyExecuteResponse(
            value.loadingStatus,
            value.errorMessage,
            value.errorMessageString,
            value.error
        )
}
