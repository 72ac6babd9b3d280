/*
 * Empty abstract subclass of BaseCall that TypelessCall extends, adding no members.
 */
package at.torvaria.baselibrary.storehouse.call

abstract class TypelessFoundationCall: BaseCall()
