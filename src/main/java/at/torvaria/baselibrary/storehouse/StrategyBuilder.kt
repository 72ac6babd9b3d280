/*
 * Collects the settings for each kind of loading strategy and turns them into the matching
 * strategy object. Each nested builder receives a handler and a session at construction and keeps
 * its other options in private fields that have defaults. The setters assign one field and return
 * the same builder, so calls can be chained before a single build(). build() reads the fields at
 * call time and passes them to a new strategy, with handle-call and debugging switched on. Multi
 * also gathers other already built strategies in a keyed map.
 */
package at.torvaria.baselibrary.storehouse

import at.torvaria.baselibrary.storehouse.session.LocalStorageSession
import at.torvaria.baselibrary.storehouse.session.MuliSession
import at.torvaria.baselibrary.storehouse.session.NetworkOrLocalStorageSession
import at.torvaria.baselibrary.storehouse.session.NetworkSession
import at.torvaria.baselibrary.storehouse.session.SimplyExecuteSession
import at.torvaria.baselibrary.storehouse.strategy.BaseStrategy
import at.torvaria.baselibrary.storehouse.strategy.LocalStorageStrategy
import at.torvaria.baselibrary.storehouse.strategy.MultiErrorHandlingRoutine
import at.torvaria.baselibrary.storehouse.strategy.MultiStrategy
import at.torvaria.baselibrary.storehouse.strategy.NetworkMode
import at.torvaria.baselibrary.storehouse.strategy.NetworkOrLocalStorageStrategy
import at.torvaria.baselibrary.storehouse.strategy.NetworkStrategy
import at.torvaria.baselibrary.storehouse.strategy.SimplyExecuteStrategy
import at.torvaria.baselibrary.storehouse.strategy.Strategy

import java.util.Date
import java.util.UUID

object StrategyBuilder {

    /**
     * Offers no options, so build() only wraps the handler and session in a SimplyExecuteStrategy.
     */
    class SimplyExecute(
        var load: StrategyHandler.SimplyExecute,
        var session: SimplyExecuteSession
    ) {
        fun build() = SimplyExecuteStrategy(
            load,
            true,
            true,
            session
        )
    }

    class LocalStorage<T>(
        var handler: StrategyHandler.LocalStorage<T>,
        var session: LocalStorageSession<T>
    ) : StrategyBaseBuilder<LocalStorageStrategy<T>>() {

        /**
         * Defaults to true here, while Network starts at false, so a plain local-storage strategy
         * may use a cache unless told otherwise.
         */
        private var useCacheIsPossible = true
        private var localCacheAge: (() -> Date)? = null
        /**
         * Stays null unless setMaxCacheAgeInMs is called, and the null is passed to the strategy
         * as it is.
         */
        private var maxCacheAgeInMs: Long? = null
        private var useLiveDataIfSet = true

        fun useCacheIsPossible(use: Boolean): LocalStorage<T> {
            useCacheIsPossible = use
            return this
        }

        fun setMaxCacheAgeInMs(maxCacheAgeInMs: Long): LocalStorage<T> {
            this.maxCacheAgeInMs = maxCacheAgeInMs
            return this
        }

        /**
         * Each call constructs a new LocalStorageStrategy from the current field values, so
         * calling build() twice gives two separate objects.
         */
        override fun build(): LocalStorageStrategy<T> {
            return LocalStorageStrategy(
                handler,
                useCacheIsPossible,
                localCacheAge,
                maxCacheAgeInMs,
                useLiveDataIfSet,
                isHandleCallEnabled = true,
                isDebuggingEnabled = true,
                session = session
            )
        }
    }

    class Network<T>(
        var handler: StrategyHandler.Network<T>,
        var session: NetworkSession<T>
    ) : StrategyBaseBuilder<NetworkStrategy<T>>() {

        /**
         * Defaults to false, so a network strategy ignores any cache until
         * useCacheIsPossible(true) is called.
         */
        private var useCacheIsPossible = false
        private var localCacheAge: (() -> Date)? = null
        private var maxCacheAgeInMs: Long? = null
        private var useLiveDataIfSet = true

        fun useCacheIsPossible(use: Boolean): Network<T> {
            useCacheIsPossible = use
            return this
        }

        fun setMaxCacheAgeInMs(maxCacheAgeInMs: Long): Network<T> {
            this.maxCacheAgeInMs = maxCacheAgeInMs
            return this
        }

        override fun build() = NetworkStrategy(
            handler,
            useCacheIsPossible,
            localCacheAge,
            maxCacheAgeInMs,
            useLiveDataIfSet,
            isHandleCallEnabled = true,
            isDebuggingEnabled = true,
            session = session
        )
    }


    class NetworkOrLocalStorage<T>(
        var handler: StrategyHandler.NetworkOrLocalStorage<T>,
        var session: NetworkOrLocalStorageSession<T>
    ) : StrategyBaseBuilder<NetworkOrLocalStorageStrategy<T>>() {

        private var useCacheIsPossible = true
        private var localCacheAge: (() -> Date)? = null
        private var maxCacheAgeInMs: Long? = null
        private var useLiveDataIfSet = true
        /**
         * Defaults to NetworkMode.Normal(), and setNetworkMode replaces it.
         */
        private var networkMode: NetworkMode = NetworkMode.Normal()

        fun setMaxCacheAgeInMs(maxCacheAgeInMs: Long): NetworkOrLocalStorage<T> {
            this.maxCacheAgeInMs = maxCacheAgeInMs
            return this
        }

        fun useCacheIsPossible(use: Boolean): NetworkOrLocalStorage<T> {
            useCacheIsPossible = use
            return this
        }

        fun useLiveDataIfSet(use: Boolean): NetworkOrLocalStorage<T> {
            useLiveDataIfSet = use
            return this
        }

        fun setNetworkMode(networkMode: NetworkMode): NetworkOrLocalStorage<T> {
            this.networkMode = networkMode
            return this
        }

        /**
         * The closure is stored and not called here, so the Date is computed whenever the strategy
         * calls it, not at build time.
         */
        fun localCacheAge(closure: () -> Date): NetworkOrLocalStorage<T> {
            this.localCacheAge = closure
            return this
        }

        override fun build() = NetworkOrLocalStorageStrategy(
            handler,
            networkMode,
            useCacheIsPossible,
            localCacheAge,
            maxCacheAgeInMs,
            useLiveDataIfSet,
            isHandleCallEnabled = true,
            isDebuggingEnabled = true,
            session = session
        )
    }

    class Multi<T>(
        var finishHandling: StrategyHandler.Multi<T>,
        var session: MuliSession<T>
    ) : StrategyBaseBuilder<MultiStrategy<T>>() {

        /**
         * mutableMapOf keeps insertion order, so iterating the map gives the strategies in the
         * order they were registered.
         */
        private var registeredStrategies: MutableMap<String, BaseStrategy> = mutableMapOf()
        private var useLiveDataIfSet = true

        /**
         * Meticulous is used unless setErrorHandlingRoutine supplies another routine.
         */
        private var errorHandlingRoutine: MultiErrorHandlingRoutine = MultiErrorHandlingRoutine.Meticulous()


        // Key is the generic type of the strategy's first declared field plus a random UUID
        fun <S> register(strategy: Strategy<S>): Multi<T> {
            // Because the key gets a fresh UUID, registering the same strategy twice adds two
            // entries. A strategy class with no declared fields makes declaredFields[0] throw
            // ArrayIndexOutOfBoundsException.
            registeredStrategies["${strategy::class.java.declaredFields[0].genericType}-${UUID.randomUUID()}"] =
                strategy
            return this
        }

        fun <S> register(strategy: Strategy<S>, identifier: String): Multi<T> {
            // An identifier that is already in the map replaces the strategy stored under it, so
            // explicit identifiers must be unique to keep all entries.
            registeredStrategies[identifier] = strategy
            return this
        }

        fun setErrorHandlingRoutine(handlingRoutine: MultiErrorHandlingRoutine): Multi<T> {
            this.errorHandlingRoutine = handlingRoutine
            return this
        }

        /**
         * Hands registeredStrategies to MultiStrategy as the same map reference, not a copy made
         * here.
         */
        override fun build() =
            MultiStrategy(
                finishHandling,
                registeredStrategies,
                errorHandlingRoutine,
                useLiveDataIfSet,
                isHandleCallEnabled = true,
                isDebuggingEnabled = true,
                session = session
            )
    }
}
