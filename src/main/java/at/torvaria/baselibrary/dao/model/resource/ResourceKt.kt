/*
 * List helpers for Resource: lookup by id, plus mapping and filtering that return new lists in the
 * original order.
 */
@file:JvmName("ResourceKt")

package at.torvaria.baselibrary.dao.model.resource

import at.torvaria.baselibrary.view.model.SimpleResource

/**
 * With duplicate ids the first match wins; null if none matches.
 */
fun List<Resource>.getById(resourceId: Long) = this.firstOrNull { it.id == resourceId }
val List<Resource>.asSimpleResource: List<SimpleResource> get() = map { it.asSimpleResource }
val List<Resource>.allIds: List<Long> get() = map { it.id }
val List<Resource>.allFunctional: List<Resource> get() = filter { it.functional }
