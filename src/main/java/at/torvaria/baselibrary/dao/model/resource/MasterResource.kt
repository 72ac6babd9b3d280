/*
 * Wraps a single Resource in a data class with no members of its own.
 */
package at.torvaria.baselibrary.dao.model.resource

data class MasterResource(val resource: Resource)
