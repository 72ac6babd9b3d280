/*
 * Extension functions for lists and trees of category nodes. They convert nodes, filter them by
 * mobile display flags, and look them up by id or export name. The id search and the single-node
 * export-name search go depth first and return the first match. The list filters only test the
 * entries they are given.
 */
@file:JvmName("CategoryKt")

package at.torvaria.baselibrary.dao

import at.torvaria.baselibrary.util.NodeBox
import at.torvaria.baselibrary.util.RootNode
import at.torvaria.baselibrary.view.model.SimpleCategory

fun List<NodeBox<Category>>.getAsSimpleCategory(): MutableList<SimpleCategory> {
    val converted = mutableListOf<SimpleCategory>()
    forEach {
        converted.add(it.value.getAsSimpleCategory())
    }
    return converted
}

/**
 * A node is checked before its children, and an earlier sibling's whole subtree is searched before
 * later siblings; returns null if nothing matches.
 */
fun List<NodeBox<Category>>.getById(categoryId: Long): NodeBox<Category>? {
    forEach {
        if(it.value.id == categoryId)
            return it
        it.children.getById(categoryId)?.let {
            return it
        }
    }
    return null
}

/**
 * Unlike the NodeBox overload, this ignores children and returns every top-level match.
 */
fun List<NodeBox<Category>>.getByExportName(name: String): List<NodeBox<Category>> {
    return filter { it.value.exportName == name }
}

fun List<NodeBox<Category>>.getSummerMobile(): List<NodeBox<Category>> {
    return filter { it.value.displayInSummerMobile }
}

fun List<NodeBox<Category>>.getWinterOrSummerMobile(): List<NodeBox<Category>> {
    return filter { it.value.displayInWinterMobile || it.value.displayInSummerMobile }
}

fun List<NodeBox<Category>>.getShowByMobile(): List<NodeBox<Category>> {
    return filter { it.value.showOverviewMobile }
}

fun List<NodeBox<Category>>.getWinterMobile(): List<NodeBox<Category>> {
    return filter { it.value.displayInWinterMobile }
}

fun List<NodeBox<Category>>.getIds() = map { it.value.id }

/**
 * The root itself is never compared; its children are searched in order.
 */
fun RootNode<Category>.getByExportName(name: String): NodeBox<Category>? {
    children.forEach {
        it.getByExportName(name)?.let {
            return it
        }
    }
    return null
}

fun NodeBox<Category>.getByExportName(name: String): NodeBox<Category>? {
    if(value.exportName == name)
        return this
    children.forEach {
        it.getByExportName(name)?.let {
            return it
        }
    }
    return null
}
