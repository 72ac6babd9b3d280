/*
 * Callback for validation results: a failure delivers the string map with a list of errors, and a
 * success delivers the map alone.
 */
package nlab.com.simplevalidation

import java.util.ArrayList
import java.util.HashMap

interface ValidationDelegate {
    fun validationError(data: HashMap<String, String>, error: ArrayList<ValidationData>)
    fun validationSuccess(data: HashMap<String, String>)
}
