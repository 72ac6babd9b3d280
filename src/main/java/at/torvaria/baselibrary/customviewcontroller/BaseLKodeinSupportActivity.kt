/*
 * Gives activities a coroutine scope tied to their lifecycle: a Job created in onCreate is
 * combined with the main dispatcher, and cancelling it in onDestroy stops every coroutine launched
 * in this scope.
 */
package at.torvaria.baselibrary.customviewcontroller

import android.os.Bundle

import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class BaseLKodeinSupportActivity : KodeinAppCompatActivity(), CoroutineScope {
    protected lateinit var job: Job
    /**
     * Built anew on each read, so reading it before onCreate throws because job is lateinit.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }
}
