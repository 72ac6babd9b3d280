/*
 * Stand-in for Anko's dialog and intent helpers (org.jetbrains.anko:anko-commons), which no
 * registry serves: only the calls this project makes, over android.app.AlertDialog.
 */
package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

class AlertBuilder(val ctx: Context) {
    internal val builder = AlertDialog.Builder(ctx)

    var title: CharSequence = ""
        set(value) {
            field = value
            builder.setTitle(value)
        }

    var message: CharSequence = ""
        set(value) {
            field = value
            builder.setMessage(value)
        }

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun neutralPressed(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null) =
    AlertBuilder(this).apply {
        this.message = message
        if (title != null) this.title = title
        init?.invoke(this)
    }

/** The dialog's content: the views that [dsl] adds to a frame. */
fun AlertBuilder.customView(dsl: ViewGroup.() -> Unit) {
    // In Anko, the view the block builds is itself the dialog's content; this stub puts whatever
    // the block adds inside a new FrameLayout instead.
    builder.setView(FrameLayout(ctx).apply(dsl))
}

fun ViewGroup.editText(): EditText = EditText(context).also { addView(it) }

@Suppress("DEPRECATION")
fun Context.indeterminateProgressDialog(message: CharSequence): ProgressDialog =
    ProgressDialog(this).apply {
        isIndeterminate = true
        setProgressStyle(ProgressDialog.STYLE_SPINNER)
        setMessage(message)
        show()
    }

/** Opens [url] in the browser; false when no app can show it. */
fun Context.browse(url: String): Boolean = try {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    true
} catch (e: ActivityNotFoundException) {
    false
}

val Context.ctx: Context
    get() = this
