/*
 * Passes when an EditText holds at least one character, so text of only spaces counts as present.
 */
package nlab.com.simplevalidation.Rules

import android.widget.EditText

import nlab.com.simplevalidation.ValidationRules

class RequireRule(
    val editText: EditText
) : ValidationRules {

    override fun validation(): Boolean {
        return editText.text.isNotEmpty()
    }

    override val data: String
        get() = editText.text.toString()
}
