/*
 * Declares an empty class with no members, properties or supertype.
 */
package at.torvaria.baselibrary.storehouse.call

class BaseCallKt
