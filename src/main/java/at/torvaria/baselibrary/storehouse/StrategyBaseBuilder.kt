/*
 * Base for builders whose build produces a ReturnType value.
 */
package at.torvaria.baselibrary.storehouse

abstract class StrategyBaseBuilder<ReturnType> {

    abstract fun build(): ReturnType
}
