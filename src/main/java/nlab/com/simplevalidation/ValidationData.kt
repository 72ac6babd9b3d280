/*
 * Describes a validation failure by message, optional info and field key.
 */
package nlab.com.simplevalidation

/**
 * A failed validation: its message, an optional info text and the key of the checked field.
 */
interface ValidationData {
    val message: String
    val info: String?
    val key: String
}
