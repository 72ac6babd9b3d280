/*
 * Checks an EditText's text against password rules and exposes that text as the rule's data.
 */
package at.torvaria.baselibrary.simplevalidation.Rules

import android.widget.EditText

import java.util.regex.Pattern

import nlab.com.simplevalidation.ValidationRules

class PasswordRule(var editText: EditText) : ValidationRules {
    override fun validation(): Boolean {
        // Needs an uppercase letter, a digit and a lowercase letter, eight or more characters:
        // "Abcdefg1" passes, "abcdefg1" fails.
        val pattern = "^(?=.*?[A-Z])(?=.*?[0-9])(?=.*?[a-z]).{8,}\$"
        val matcher = Pattern.compile(pattern).matcher(editText.text.toString())
        return matcher.find()
    }

    override val data: String
        get() = editText.text.toString()
}
