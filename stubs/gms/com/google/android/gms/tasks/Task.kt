/*
 * Stand-in for Google Play services' Task: the result of a call to the device's location service,
 * which answers every call here at once. A listener added later is called straight away with the
 * result; no failure ever reaches a failure listener.
 */
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> private constructor(private val result: T) {
    companion object {
        fun <T> forResult(result: T) = Task(result)
    }

    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        // Runs the listener on the caller's thread before returning, where Play services posts it
        // to the main thread.
        listener.onSuccess(result)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> = this
}
