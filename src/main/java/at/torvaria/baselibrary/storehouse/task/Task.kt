package at.torvaria.baselibrary.storehouse.task

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import at.torvaria.baselibrary.storehouse.ResponseListener
import at.torvaria.baselibrary.storehouse.model.Response

/**
 * Class to handle the state for a single observable task
 */
class Task<T> {


    /**
     * The live data containing the current state of this task.
     */
    private val _livedata = MutableLiveData<ResponseListener<T>>()

    private var _value: Response<T>? = null
    val value: Response<T>?
        get() = _value

    /**
     * Observe the status of this task.
     * @param owner The [LifecycleOwner]
     * @param observe this method will be called if there is a task change
     */
    @MainThread
    fun observe(owner: LifecycleOwner, observe: (resource: ResponseListener<T>) -> Unit) {
        // Each call adds a separate observer wrapper bound to the owner's lifecycle, so observing
        // twice delivers every change twice. The null that delete() posts is not handed on.
        _livedata.observe(owner, Observer { it?.let(observe) })
    }

    /**
     * This method is called when a new state [ResponseListener] is created. It stores the [response] as the
     * current value and notifies the observers with [newEvent].
     */
    @MainThread
    internal fun on(newEvent: ResponseListener<T>, response: Response<T>) {
        // The response is stored before the LiveData is set, so observers that read value see the
        // new response.
        _value = response
        _livedata.value = newEvent
    }

    /**
     * This method only sets the [newEvent] for this data resolution
     */
    @MainThread
    internal fun on(newEvent: ResponseListener<T>) {
        // Leaves value unchanged, so observers can get a new event while value still holds the
        // earlier response.
        _livedata.value = newEvent
    }

    /**
     * Call this when a task is done and no longer needed
     */
    fun delete() {
        synchronized(this) {
            _value = null
        }
        // postValue allows calling from any thread; the observers of observe() skip this null.
        _livedata.postValue(null)
    }

}
