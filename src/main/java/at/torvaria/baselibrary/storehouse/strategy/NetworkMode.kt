/*
 * Three stateless mode classes; test them with is, because every instance is distinct.
 */
package at.torvaria.baselibrary.storehouse.strategy

sealed class NetworkMode {
    class TryUpdateFromNetwork : NetworkMode()
    class ForceUpdateFormNetwork : NetworkMode()
    class Normal : NetworkMode()
}
