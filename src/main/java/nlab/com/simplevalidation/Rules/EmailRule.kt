/*
 * Checks that an EditText's whole text fits Android's built-in email address pattern, and exposes
 * that text as data.
 */
package nlab.com.simplevalidation.Rules

import android.util.Patterns
import android.widget.EditText

import nlab.com.simplevalidation.ValidationRules

class EmailRule(
    var editText: EditText
) : ValidationRules {
    override val data: String
        get() = editText.text.toString()

    override fun validation(): Boolean {
        // matches() needs the entire string to fit, so a trailing space fails.
        return Patterns.EMAIL_ADDRESS.matcher(editText.text.toString()).matches()
    }
}
