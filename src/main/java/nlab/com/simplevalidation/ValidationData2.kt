/*
 * Bundles a field, its TextInputLayout and the rule that checks it with the message, optional info
 * and key that ValidationData requires.
 */
package nlab.com.simplevalidation

import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

data class ValidationData2(
    var editText: EditText,
    var textInputLayout: TextInputLayout,
    var method: ValidationRules,
    override var message: String,
    override var info: String?,
    override var key: String
) : ValidationData
