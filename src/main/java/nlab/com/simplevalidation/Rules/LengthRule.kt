/*
 * Accepts an EditText whose character count lies between a minimum and a maximum, and exposes its
 * text as data.
 */
package nlab.com.simplevalidation.Rules

import android.widget.EditText

import nlab.com.simplevalidation.ValidationRules

class LengthRule(
    val editText: EditText,
    val minLength: Int,
    val maxLength: Int
) : ValidationRules {

    override fun validation(): Boolean{
        val len = editText.text.length
        // Both bounds are inclusive: with min 3 and max 5, lengths 3, 4 and 5 pass.
        return minLength <= len && maxLength >= len
    }

    override val data: String
        get() = editText.text.toString()


}
