/*
 * Exception subclass that carries only a message and no cause.
 */
package at.torvaria.baselibrary.dao

class DaoEmptyException(message: String) : Exception(message)
