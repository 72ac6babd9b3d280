/*
 * Validates an EditText against a regular expression supplied by the caller, and exposes its text
 * as data.
 */
package nlab.com.simplevalidation.Rules

import android.widget.EditText

import java.util.regex.Pattern

import nlab.com.simplevalidation.ValidationRules

class RegexRule(
    val editText: EditText,
    var regex: String
) : ValidationRules {
    override val data: String
        get() = editText.text.toString()

    override fun validation(): Boolean {
        // Compiled on each call, so an invalid pattern throws PatternSyntaxException.
        val pattern: Pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(editText.text.toString())
        // find() accepts any matching substring: regex "a" passes "bab".
        return matcher.find()
    }
}
