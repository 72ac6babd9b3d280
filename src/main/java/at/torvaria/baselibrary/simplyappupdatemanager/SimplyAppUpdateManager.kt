/*
 * Drives Google Play in-app updates for one activity and reports the outcome through
 * OnEventListener. Building an instance through create queries update info at once: with an update
 * available and the immediate type allowed, it registers the install listener and starts the
 * update flow; otherwise it unregisters and calls onReady, and a failed query calls onFailure.
 * When the install listener or onResume sees a downloaded update, the caller receives the Manager
 * and calls completeUpdate to install it. The host activity is expected to forward
 * onActivityResult, onResume and onDestroy to this object.
 */
package at.torvaria.baselibrary.simplyappupdatemanager

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnFailureListener
import com.google.android.play.core.tasks.OnSuccessListener

class SimplyAppUpdateManager {
    private lateinit var appUpdateManager: AppUpdateManager
    private var APP_UPDATE_TYPE = AppUpdateType.IMMEDIATE
    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult; results carrying any
     * other request code are ignored there.
     */
    private var APP_UPDATE_REQUEST_CODE = 5000
    private lateinit var activity: Activity
    private lateinit var listener: InstallStateUpdatedListener
    /**
     * One Manager is handed to every onDownloadComplete call; being an inner class, it acts on
     * this instance's appUpdateManager.
     */
    private var manager = Manager()
    private var mOnEventListener: OnEventListener? = null

    constructor()

    /**
     * onReady means no update flow is running or the flow ended without RESULT_OK, onFailure means
     * the info query failed, and onDownloadComplete means a downloaded update is waiting to be
     * installed.
     */
    interface OnEventListener {
        fun onDownloadComplete(manager: Manager)
        fun onFailure()
        fun onReady()
    }

    companion object {

        /**
         * Constructing the instance here starts the update check immediately, so the listener
         * should be ready to receive callbacks.
         */
        fun create(
            activity: Activity,
            eventListener: OnEventListener
        ): SimplyAppUpdateManager {
            return SimplyAppUpdateManager(
                activity,
                eventListener
            )
        }
    }

    private constructor(
        activity: Activity,
        eventListener: OnEventListener
    ) {
        this.activity = activity
        this.mOnEventListener = eventListener
        // Created before the query so that both the success and failure callbacks can register or
        // unregister it.
        listener = object : InstallStateUpdatedListener {
            override fun onStateUpdate(state: InstallState) {
                if (state.installStatus() == InstallStatus.DOWNLOADING) {
                    state.bytesDownloaded()
                    state.totalBytesToDownload()
                } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate()
                }
            }
        }
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(activity)

// Returns a task that you use to check for an update.
        val appUpdateInfoTask = appUpdateManager.getAppUpdateInfo()

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(info: AppUpdateInfo) {

                Log.i("updateAvailability", info.updateAvailability().toString())
                Log.i("isUpdateTypeAllowed", info.isUpdateTypeAllowed(APP_UPDATE_TYPE).toString())
                // Both conditions must hold; an available update whose immediate type is not
                // allowed falls to the else branch, and the app proceeds through onReady.
                if (info.updateAvailability() == (UpdateAvailability.UPDATE_AVAILABLE)
                    && info.isUpdateTypeAllowed(APP_UPDATE_TYPE)
                ) {
                    // Registered before the flow starts so that a DOWNLOADED state reported during
                    // the flow reaches the listener.
                    appUpdateManager.registerListener(listener)

                    appUpdateManager.startUpdateFlowForResult(
                        // Pass the info that is returned by 'getAppUpdateInfo()'.
                        info,
                        APP_UPDATE_TYPE,
                        // The current activity making the update request.
                        activity,
                        // Include a request code to later monitor this update request.
                        APP_UPDATE_REQUEST_CODE    );
                }
                else {
                    appUpdateManager.unregisterListener(listener)
                    mOnEventListener?.onReady()
                }
            }
        })
            .addOnFailureListener(object :OnFailureListener {
                // Any error while getting update info ends here; the caller gets onFailure instead
                // of onReady.
                override fun onFailure(e: Exception) {
                    appUpdateManager.unregisterListener(listener)
                    mOnEventListener?.onFailure()
                }

            })
    }

    /**
     * Reached from both the install listener and onResume, so one download can produce more than
     * one onDownloadComplete call.
     */
    private fun popupSnackbarForCompleteUpdate() {

        mOnEventListener?.onDownloadComplete(manager)
    }

    inner class Manager {

        fun completeUpdate() {
            appUpdateManager.completeUpdate()
        }
    }

    /**
     * For this request code, any result other than RESULT_OK, such as a cancelled flow,
     * unregisters the listener and lets the app continue through onReady; RESULT_OK does nothing
     * here.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                Log.e("MY_APP", "Update flow failed! Result code: " + resultCode)
                appUpdateManager.unregisterListener(listener)
                mOnEventListener?.onReady()
            }
        }
    }

    /**
     * Runs two independent checks: a downloaded update is offered to the caller again, and an
     * update flow still in progress is restarted with the immediate type.
     */
    fun onResume() {
        appUpdateManager
            .getAppUpdateInfo()
            .addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate()
                }
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // If an in-app update is already running, resume the update.
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        activity,
                        APP_UPDATE_REQUEST_CODE
                    )
                }

            }

    }

    /**
     * Stops install state callbacks; it belongs in the host activity's onDestroy.
     */
    fun onDestroy() {
        appUpdateManager.unregisterListener(listener);
    }
}
