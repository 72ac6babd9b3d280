/*
 * Bundles four typed values, printed as (first, second, third, fourth).
 */
package at.torvaria.baselibrary.util

data class Fourth<A, B, C, D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D
) {
    override fun toString(): String = "($first, $second, $third, $fourth)"
}
