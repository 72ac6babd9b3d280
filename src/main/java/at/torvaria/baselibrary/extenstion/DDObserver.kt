package at.torvaria.baselibrary.extenstion

import androidx.lifecycle.Observer

/**
 * Observer whose onChanged ignores every value it receives.
 */
class DDObserver<T> : Observer<T> {
    override fun onChanged(t: T?) {
        //do nothing
    }
}
