/*
 * Adds permission checks and requests as FragmentActivity extensions, each handing the activity to
 * PermissionUtils. The specific request helpers supply a default rationale string resource per
 * permission, while the generic requestPermission takes the caller's permissions, request code and
 * rationale and passes android.R.string.ok as its fourth argument.
 */
package at.torvaria.baselibrary.util

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity

import at.torvaria.baselibrary.R

fun FragmentActivity.hasCameraPermission(): Boolean = PermissionUtils.hasCameraPermission(this)

fun FragmentActivity.hasExternalStoragePermission(): Boolean = PermissionUtils.hasExternalStoragePermission(this)

fun FragmentActivity.hasFineLocationPermission(): Boolean = PermissionUtils.hasFineLocationPermission(this)

fun FragmentActivity.hasCallPhonePermission(): Boolean = PermissionUtils.hasCallPhonePermission(this)

fun FragmentActivity.requestFineLocationPermission(@StringRes permissionRationaleRes: Int = R.string.permission_rationale_fine_location) {
    PermissionUtils.requestFineLocationPermission(this, permissionRationaleRes = permissionRationaleRes)
}

fun FragmentActivity.requestUseCameraPermission(@StringRes permissionRationaleRes: Int = R.string.permission_rationale_camera) {
    PermissionUtils.requestUseCameraPermission(this, permissionRationaleRes = permissionRationaleRes)
}

/**
 * Unlike the other request helpers, this passes the rationale positionally and calls
 * requestCallPermission.
 */
fun FragmentActivity.requestCallPhonePermission(@StringRes permissionRationaleResId: Int = R.string.permission_rationale_call_phone){
    PermissionUtils.requestCallPermission(this, permissionRationaleResId)
}

fun FragmentActivity.requestPermission(
    permissions: Array<String>, requestCode: Int, @StringRes permissionRationaleResId: Int) {
    PermissionUtils.requestPermission(this, permissions, requestCode, android.R.string.ok, permissionRationaleResId)
}
