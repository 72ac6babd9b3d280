package at.torvaria.baselibrary.extenstion

import androidx.lifecycle.Observer

/**
 * An [Observer] that ignores all [null] values.
 */
abstract class NonNullObserver<T> : Observer<T> {
    override fun onChanged(t: T?) {
        // Null updates are dropped, so subclasses never receive null.
        if (t != null) onNonNullChanged(t)
    }

    /** Invoked when the observed data has changed to some non-null value. */
    abstract fun onNonNullChanged(t: T)
}
