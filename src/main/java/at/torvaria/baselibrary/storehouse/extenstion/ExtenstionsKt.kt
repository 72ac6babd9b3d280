/*
 * Scans response lists in order for the first entry whose isSuccess() is false. isSuccessAll
 * returns true when there is no such entry, so an empty list yields true, and findFirstError
 * returns null in that case.
 */
package at.torvaria.baselibrary.storehouse.extenstion

import at.torvaria.baselibrary.storehouse.model.BaseResponse
import at.torvaria.baselibrary.storehouse.model.Response

fun List<BaseResponse>.isSuccessAll(): Boolean {
    for (baseResponse in this) {
        if (!baseResponse.isSuccess()) {
            return false
        }
    }
    return true
}

fun List<BaseResponse>.findFirstError(): BaseResponse? {
    for (baseResponse in this) {
        if (!baseResponse.isSuccess()) {
            return baseResponse
        }
    }
    return null
}

/**
 * The unchecked cast only drops the out-projection, and generic types are erased, so no type check
 * happens at runtime.
 */
private fun <T> List<Response<out T?>>.findFirstError(): Response<T?>? {
    for (baseResponse in this) {
        if (!baseResponse.isSuccess()) {
            return baseResponse as Response<T?>
        }
    }
    return null
}
