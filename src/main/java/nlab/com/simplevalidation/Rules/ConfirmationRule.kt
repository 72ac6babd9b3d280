/*
 * Passes when two EditText fields hold identical text, while data reports only the first field's
 * text.
 */
package nlab.com.simplevalidation.Rules

import android.widget.EditText

import nlab.com.simplevalidation.ValidationRules

class ConfirmationRule(
    val editText: EditText,
    val confirmField : EditText
) : ValidationRules {

    override val data: String
        get() = editText.text.toString()

    override fun validation(): Boolean {
        // Comparison is exact and case-sensitive, so two empty fields pass.
        return confirmField.text.toString() == editText.text.toString()

    }
}
