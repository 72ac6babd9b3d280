/*
 * Lets callers get the fragment's view whether or not it exists yet. getViewAsync runs the
 * callback at once when the view is present, and otherwise queues it in FragmentViewCallback.
 * onViewCreated later hands the view to each queued callback and empties the queue.
 */
package at.torvaria.baselibrary.customviewcontroller

import android.os.Bundle
import android.view.View

import com.github.salomonbrys.kodein.android.KodeinSupportFragment

import java.util.concurrent.CopyOnWriteArrayList

open class BaseLKodeinSupportFragment : KodeinSupportFragment() {
    private val viewCallback = FragmentViewCallback()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every queued callback gets the new view once; the list is emptied afterwards.
        viewCallback.onViewReady(view)
        viewCallback.clear()
    }

    /**
     * A queued callback runs only on the next onViewCreated; if the view is recreated again later,
     * it does not run a second time.
     */
    fun getViewAsync(callback: (view: View) -> Unit) {
        if (view != null)
            callback(view!!)
        else {
            viewCallback.addOnMenuReadyCallback(object
                : OnFragmentViewIsCreateCallback {
                override fun onViewIsReady(view: View) {
                    callback(view)
                }
            })
        }
    }

    private class FragmentViewCallback {
        /**
         * Iteration works on a snapshot, so a callback may queue another one during dispatch
         * without an exception; that late one is not run and is then dropped by clear.
         */
        private val onViewReadyCallbackList = CopyOnWriteArrayList<OnFragmentViewIsCreateCallback>()

        internal fun addOnMenuReadyCallback(callback: OnFragmentViewIsCreateCallback) {
            onViewReadyCallbackList.add(callback)
        }

        internal fun onViewReady(view: View) {
            if (onViewReadyCallbackList.size > 0) {
                onViewReadyCallbackList.forEach { callback -> callback.onViewIsReady(view) }
            }
        }

        fun clear() {
            onViewReadyCallbackList.clear()
        }
    }

    interface OnFragmentViewIsCreateCallback {
        fun onViewIsReady(view: View)
    }
}
