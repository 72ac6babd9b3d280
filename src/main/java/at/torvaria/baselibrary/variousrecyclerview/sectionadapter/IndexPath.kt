/*
 * Mutable section and row pair that locates one entry in a sectioned list.
 */
package at.torvaria.baselibrary.variousrecyclerview.sectionadapter

data class IndexPath(
    var row: Int,
    var section: Int
)
