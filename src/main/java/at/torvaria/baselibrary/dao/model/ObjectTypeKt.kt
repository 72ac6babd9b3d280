/*
 * List extensions that apply the visible and realizable filters of ObjectType straight to field or
 * group lists, plus an id lookup that returns the first matching type or null.
 */
@file:JvmName("ObjectTypeKt")

package at.torvaria.baselibrary.dao.model

val List<ObjectType.Metadata>.allRealizableAndVisibleMetadata: List<ObjectType.Metadata>
    get() = filter { it.isVisible && (it.renderTypeDescription != null) }

val List<ObjectType.Metadata>.allVisibleMetadatas: List<ObjectType.Metadata>
    get() = filter { it.isVisible }

val List<ObjectType.MetadataGroup>.allVisibleMetadataGroups: List<ObjectType.MetadataGroup>
    get() = filter { it.isVisible }

fun List<ObjectType>.getById(objectTypeId: Long): ObjectType? = find { it.id == objectTypeId }
