/*
 * Base for all storehouse responses. It holds a loading status plus an optional error given as a
 * resource id, as text or as a StorehouseError, and derives state checks and readable descriptions
 * from these. Subclasses supply type(), which names the response kind, and transform(), which
 * wraps new data in a response of the same kind.
 */
package at.torvaria.baselibrary.storehouse.model

import android.content.Context

import androidx.annotation.StringRes

import at.torvaria.baselibrary.storehouse.error.StorehouseError

abstract class BaseResponse constructor(
	override var loadingStatus: LoadingStatus,
	@param:StringRes override var errorMessage: Int?,
	override var errorMessageString: String?,
	override var error: StorehouseError?): SHRespondable {

	abstract fun <S> transform(data: S?): BaseResponse

	abstract override fun type(): ResponseType

	fun isLoading(): Boolean = loadingStatus == LoadingStatus.LOADING

	fun isError(): Boolean = loadingStatus == LoadingStatus.ERROR

	fun isSuccess(): Boolean = loadingStatus == LoadingStatus.SUCCESS

	override fun toString(): String {
		return "($loadingStatus, $errorMessageString, $error)"
	}

	override fun getDescription(context: Context): String {
		// The resolved resource string takes priority over errorMessageString; for example,
		// LOADING with both null gives "(LOADING, null)".
		return "(" + loadingStatus + ", "+
			(errorMessage?.let { context.getString(it) } ?: errorMessageString) + ")"
	}

	override fun getShortDescription(context: Context): String {
		return "(" + loadingStatus + ", "+
			(errorMessage?.let { context.getString(it) } ?: errorMessageString) + ")"
	}

	fun isSimplyResponse() = type() == ResponseType.SIMPLY_EXECUTE

	companion object Factory {
		/**
		 * Shortcuts for a result without data: either a success, or an error carrying whichever of
		 * the id, text and StorehouseError are passed.
		 */
		fun fromSimplyExecute() =
			SimplyExecuteResponse(loadingStatus = LoadingStatus.SUCCESS)

		fun errorBySimplyExecute(
			messageMessage: Int?= null,
			error: StorehouseError? = null,
			messageString: String? = null) =
			SimplyExecuteResponse(loadingStatus = LoadingStatus.ERROR,
				errorMessage = messageMessage,
				errorMessageString = messageString,error = error)
	}
}
