/*
 * Progress of a request, as tested by BaseResponse's isLoading, isError and isSuccess.
 */
package at.torvaria.baselibrary.storehouse.model

enum class LoadingStatus {
	IDLE,
	LOADING,
	SUCCESS,
	ERROR
}
