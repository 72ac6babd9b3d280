/*
 * Activity helpers that delegate to the Context extensions to launch an app or hide the keyboard.
 */
package at.torvaria.baselibrary.extenstion

import android.app.Activity
import android.view.View

fun Activity.launchApp(packageName: String): Boolean {
    return applicationContext.launchApp(packageName)
}

fun Activity.hideKeyboard() {
    if (currentFocus == null) {
        View(this)
    } else {
        currentFocus?.let { hideKeyboard(it) }
    }
}
