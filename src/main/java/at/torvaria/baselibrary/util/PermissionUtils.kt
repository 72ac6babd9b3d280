/*
 * Checks and requests Android runtime permissions for a FragmentActivity through ActivityCompat.
 * Each has* check compares the current grant state with PERMISSION_GRANTED. Each request* helper
 * fixes one permission and its code from PermissionRequestCode, then passes control to
 * requestPermission. That method first asks whether any of the permissions needs a rationale; if
 * one does, it shows an indefinite Snackbar whose action button starts the system request, and
 * otherwise it requests at once. The outcome reaches the activity's onRequestPermissionsResult
 * together with the chosen code.
 */
package at.torvaria.baselibrary.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.R
import com.google.android.material.snackbar.Snackbar

class PermissionUtils {

    /**
     * Codes passed to requestPermissions and returned with the result, so the activity can tell
     * requests apart; each constant has a distinct value from 34 to 39.
     */
    enum class PermissionRequestCode(var code: Int) {
        FINE_LOCATION(34),
        CAMERA(35),
        EXTERNAL_STORAGE(36),
        CAMERA_AND_EXTERNAL_STORAGE(37),
        CALL_PHONE(38),
        READ_PHONE_STATE(39);
    }

    companion object {

        fun hasCameraPermission(activity: FragmentActivity): Boolean {
            return ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        }

        fun hasExternalStoragePermission(activity: FragmentActivity): Boolean {
            return ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }

        fun hasFineLocationPermission(activity: FragmentActivity): Boolean {
            return ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Takes any Context, unlike the camera, storage and location checks, so it can be called
         * without a FragmentActivity.
         */
        fun hasCallPhonePermission(activity: Context): Boolean {
            return ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
        }

        fun hasReadPhoneStatePermission(activity: Context): Boolean {
            return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * The action label here is always android.R.string.ok; only the rationale text can be
         * changed by the caller.
         */
        fun requestCallPermission(activity: FragmentActivity, @StringRes permissionRationaleRes : Int = R.string.permission_rationale_call_phone) {
            PermissionUtils.requestPermission(activity, arrayOf(Manifest.permission.CALL_PHONE),
                PermissionRequestCode.CALL_PHONE.code, android.R.string.ok, permissionRationaleRes)
        }

        fun requestFineLocationPermission(activity: FragmentActivity, okRes : Int = android.R.string.ok, @StringRes permissionRationaleRes : Int = R.string.permission_rationale_fine_location) {
            PermissionUtils.requestPermission(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PermissionRequestCode.FINE_LOCATION.code, okRes, permissionRationaleRes)
        }

        fun requestUseCameraPermission(activity: FragmentActivity, okRes : Int = android.R.string.ok, @StringRes permissionRationaleRes : Int = R.string.permission_rationale_camera) {
            PermissionUtils.requestPermission(activity, arrayOf(Manifest.permission.CAMERA),
                PermissionRequestCode.CAMERA.code, okRes, permissionRationaleRes)
        }

        fun requestReadPhoneStatePermission(activity: FragmentActivity, okRes : Int = android.R.string.ok, @StringRes permissionRationaleRes : Int = R.string.permission_rationale_read_phone_state) {
            PermissionUtils.requestPermission(activity, arrayOf(Manifest.permission.READ_PHONE_STATE),
                PermissionRequestCode.READ_PHONE_STATE.code, okRes, permissionRationaleRes)
        }

        /**
         * The rationale path needs a laid-out screen: the content view must be a ViewGroup with at
         * least one child, or a NullPointerException is thrown. The Snackbar stays until it is
         * dismissed or its action is tapped, and only that tap issues the request.
         */
        fun requestPermission(activity: FragmentActivity, permissions: Array<String>, requestCode: Int, okRes : Int = android.R.string.ok, permissionRationaleRes : Int) {
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
                val contentView = activity.findViewById<View>(android.R.id.content)
                val contentViewGroup = if (contentView is ViewGroup) contentView else null
                val rootContentView = contentViewGroup?.getChildAt(0) ?: throw NullPointerException()

                val snackbar = Snackbar.make(rootContentView, permissionRationaleRes, Snackbar.LENGTH_INDEFINITE).setAction(okRes
                ) { ActivityCompat.requestPermissions(activity, permissions, requestCode) }
                snackbar.show()
                snackbar.show()
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode)
            }
        }

        /**
         * Returns true as soon as one permission in the array needs a rationale, so with CAMERA
         * plus storage a rationale for either one sends the whole request through the Snackbar; an
         * empty array gives false.
         */
        private fun shouldShowRequestPermissionRationale(activity: FragmentActivity, permissions: Array<String>): Boolean {
            for (permission in permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return true
                }
            }
            return false
        }
    }
}
