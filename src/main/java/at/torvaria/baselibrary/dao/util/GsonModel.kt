/*
 * Lists model kinds by name only; no behavior is attached here.
 */
package at.torvaria.baselibrary.dao.util

/**
 * Model enum
 */
enum class GsonModel {
    DEFAULT,

    CONTWISE2,

    RESOURCE,

    CONFIG,

    GEO_OBJECT,

    BOOKMARK
}
