/*
 * Each rule provides a pass-or-fail check and the text value it inspects.
 */
package nlab.com.simplevalidation

interface ValidationRules {
    fun validation(): Boolean
    val data: String
}
