/*
 * Loads the app's configuration (master resource, object types, categories, icons and mandator
 * settings) through the base class's stagedLoading. Each call passes stagedLoading four things: a
 * local read from ContwiseConfigurationDao, a network fetch, a cache-info lookup and a LiveData
 * target. Each network fetch runs a blocking Retrofit call with apiKey and language. On success it
 * saves the data, records a cache entry under its key and returns a FROM_SERVER/SUCCESS result.
 * Any failure returns an ERROR result with no data. maxCacheAgeInMs, one hour by default, is
 * handed to the base class.
 */
package at.torvaria.viaclaudiaaugustaapp.repository

import androidx.lifecycle.MutableLiveData

import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.baselibrary.dao.Category
import at.torvaria.baselibrary.dao.model.ObjectType
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.mandator.Mandator
import at.torvaria.baselibrary.dao.model.resource.MasterResource
import at.torvaria.baselibrary.oldcacheabletool.CacheableRepository
import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.baselibrary.util.RootNode
import at.torvaria.viaclaudiaaugustaapp.dao.ContwiseConfigurationDao

import mu.KLogging

/**
 * apiKey, language and masterResourceId are mutable, and the lambdas read them only when they run,
 * so changing them affects every later fetch.
 */
class ConfigRepository constructor(
    val resourceApi: ResourceApiService,
    val objectTypeApi: ObjectTypeApiService,
    val categoryApi: CategoryApiService,
    var cacheInfoDao: CacheInfoDao,
    var configurationDao: ContwiseConfigurationDao,
    var apiKey: String,
    var language: String = DEFAULT_LANG,
    var masterResourceId: Long,
    maxCacheAgeInMs: Long = CacheableRepository.ONE_HOURE_IN_MS
) : CacheableRepository(maxCacheAgeInMs) {

    companion object : KLogging()

    /**
     * Each field is the default LiveData target for the matching getter. getObjectTypes and
     * getCategories let a caller pass a different target instead.
     */
    val masterResource = MutableLiveData<NetworkBoundData<MasterResource>>()
    val category = MutableLiveData<NetworkBoundData<RootNode<Category>>>()
    val objectTypes = MutableLiveData<NetworkBoundData<List<ObjectType>>>()
    val icons = MutableLiveData<NetworkBoundData<List<Icon>>>()
    val mandator = MutableLiveData<NetworkBoundData<Mandator>>()

    /**
     * The master resource is the only item requested by id, masterResourceId, and the only one
     * whose response body is reduced to a single element.
     */
    fun getAppMasterResource(): NetworkBoundData<MasterResource> = stagedLoading(
        { configurationDao.loadMasterResource() },
        {
            val response =
                resourceApi.loadResoucesById(apiKey, masterResourceId, language = language).execute()
            // A null or empty body or a null first element yields the ERROR result, and only the
            // first element is kept.
            if (!response.isSuccessful || response.body()?.firstOrNull() == null) {
                // An unsuccessful HTTP status and a missing body give the same error, with no data
                // attached.
                NetworkBoundData<MasterResource>(networkStatus = LoadingStatus.ERROR)
            } else {
                // The body is read a second time here. Its first element is already known to be
                // non-null from the check above, so the !! cannot fail at this point.
                val entity = MasterResource(response.body()?.first()!!)
                // The entity is saved before the cache info is recorded, so if saving throws, no
                // cache entry is written for data that was never stored.
                configurationDao.saveMasterResource(entity)
                cacheInfoDao.saveCacheInfo(ContwiseConfigurationDao.ContwiseCacheInfoKey.MASTER_RESOURCE)
                NetworkBoundData(
                    entity,
                    dataStatus = DataStatus.FROM_SERVER,
                    networkStatus = LoadingStatus.SUCCESS
                )
            }
        },
        { cacheInfoDao.getCacheInfo(ContwiseConfigurationDao.ContwiseCacheInfoKey.MASTER_RESOURCE) },
        masterResource
    )

    /**
     * When liveData is null, results go to the shared objectTypes field.
     */
    fun getObjectTypes(
        liveData: MutableLiveData<NetworkBoundData<List<ObjectType>>>? = null
    ): NetworkBoundData<List<ObjectType>> = stagedLoading(
        { configurationDao.loadObjectTypes() },
        {
            // Retrofit's execute() blocks the calling thread until the response arrives, so this
            // lambda must not run where blocking is disallowed.
            val response = objectTypeApi.loadObjectTypes(apiKey, language).execute()
            if (!response.isSuccessful || response.body() == null) {
                NetworkBoundData<List<ObjectType>>(networkStatus = LoadingStatus.ERROR)
            } else {
                // The raw response list is stored and returned unchanged, unlike categories, which
                // are wrapped first.
                configurationDao.saveObjectTypes(response.body()!!)
                cacheInfoDao.saveCacheInfo(ContwiseConfigurationDao.ContwiseCacheInfoKey.OBJECT_TYPE)
                NetworkBoundData(
                    response.body()!!,
                    dataStatus = DataStatus.FROM_SERVER,
                    networkStatus = LoadingStatus.SUCCESS
                )
            }
        },
        { cacheInfoDao.getCacheInfo(ContwiseConfigurationDao.ContwiseCacheInfoKey.OBJECT_TYPE) },
        liveData ?: objectTypes
    )

    /**
     * When liveData is null, results go to the shared category field.
     */
    fun getCategories(liveData: MutableLiveData<NetworkBoundData<RootNode<Category>>>? = null): NetworkBoundData<RootNode<Category>> =
        stagedLoading(
            { configurationDao.loadCategory() },
            {
                val response = categoryApi.loadCategories(
                    apiKey, language
                ).execute()
                if (!response.isSuccessful || response.body() == null) {
                    NetworkBoundData<RootNode<Category>>(networkStatus = LoadingStatus.ERROR)
                } else {
                    // The body is wrapped in a RootNode, and that wrapped node, not the raw body,
                    // is both saved and returned. A later local read through loadCategory
                    // therefore yields the same shape as a server result.
                    val root = RootNode(response.body()!!)
                    configurationDao.saveCategory(root)
                    cacheInfoDao.saveCacheInfo(ContwiseConfigurationDao.ContwiseCacheInfoKey.CATEGORY)
                    NetworkBoundData(
                        root,
                        dataStatus = DataStatus.FROM_SERVER,
                        networkStatus = LoadingStatus.SUCCESS
                    )
                }
            },
            { cacheInfoDao.getCacheInfo(ContwiseConfigurationDao.ContwiseCacheInfoKey.CATEGORY) },
            liveData ?: category
        )

    // JVM name avoids the clash with the getter of the icons property
    @JvmName("getIcons_2")
    fun getIcons(): NetworkBoundData<List<Icon>> = stagedLoading(
        { configurationDao.loadIcons() },
        {
            // Icons are fetched through resourceApi, the same service as the master resource, and
            // results always go to the icons field because this getter takes no target.
            val response = resourceApi.loadIcons(apiKey, language).execute()
            if (!response.isSuccessful || response.body() == null) {
                NetworkBoundData<List<Icon>>(networkStatus = LoadingStatus.ERROR)
            } else {
                configurationDao.saveIcons(response.body()!!)
                cacheInfoDao.saveCacheInfo(ContwiseConfigurationDao.ContwiseCacheInfoKey.ICONS)
                NetworkBoundData(
                    response.body()!!,
                    dataStatus = DataStatus.FROM_SERVER,
                    networkStatus = LoadingStatus.SUCCESS
                )
            }
        },
        { cacheInfoDao.getCacheInfo(ContwiseConfigurationDao.ContwiseCacheInfoKey.ICONS) },
        icons
    )

    fun getMandatorConfig(): NetworkBoundData<Mandator> = stagedLoading(
        { configurationDao.loadMandator() },
        {
            // The mandator config also comes from resourceApi. As with icons, there is no
            // caller-supplied target, so results always go to the mandator field.
            val response = resourceApi.loadMandatorConfig(apiKey, language).execute()
            if (!response.isSuccessful || response.body() == null) {
                NetworkBoundData<Mandator>(networkStatus = LoadingStatus.ERROR)
            } else {
                configurationDao.saveMandator(response.body()!!)
                cacheInfoDao.saveCacheInfo(ContwiseConfigurationDao.ContwiseCacheInfoKey.MANDATOR)
                NetworkBoundData(
                    response.body()!!,
                    dataStatus = DataStatus.FROM_SERVER,
                    networkStatus = LoadingStatus.SUCCESS
                )
            }
        },
        { cacheInfoDao.getCacheInfo(ContwiseConfigurationDao.ContwiseCacheInfoKey.MANDATOR) },
        mandator
    )

    /**
     * Holds a single string key, MASTER_RESOURCE, in its companion object. The getters above key
     * their cache entries through ContwiseConfigurationDao.ContwiseCacheInfoKey rather than this
     * class.
     */
    class CacheInfoKey {
        companion object {
            val MASTER_RESOURCE = "master_resource"
        }
    }
}
