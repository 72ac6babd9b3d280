/*
 * Serves resources to the app by combining a local store, the backend and cache timestamps through
 * stagedLoading from CacheableRepository. Each getter derives a string key from CacheInfoKey and
 * reads the stored resources under that key. On a network load it fetches the resources, makes a
 * second request for their media, attaches the media, stores the list and stamps the key in
 * cacheInfoDao. loadCacheInfo later reads that stamp, so saving and stamping have to use the same
 * key. The single-resource getters and getGeofences reshape the stored list on the way out, while
 * the list getters pass it through unchanged.
 */
package at.torvaria.viaclaudiaaugustaapp.repository

import androidx.lifecycle.MutableLiveData
import at.torvaria.baselibrary.dao.CacheInfoDao
import at.torvaria.baselibrary.dao.model.Medium
import at.torvaria.baselibrary.dao.model.resource.GeofenceResource
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.dao.model.resource.allIds
import at.torvaria.baselibrary.oldcacheabletool.CacheableRepository
import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.viaclaudiaaugustaapp.dao.ResourceDao
import mu.KLogging

/**
 * Used as the default locale for loadIcons in ResourceApiService.
 */
val DEFAULT_LANG: String = "de"

/**
 * Every lookup goes through stagedLoading with a local read, a network load and a cache-info read,
 * all under one key. The default cache age is one hour.
 */
open class ResourceRepository(
    val resourceApi: ResourceApiService,
    var cacheInfoDao: CacheInfoDao,
    var resourceDao: ResourceDao,
    var apiKey: String,
    var language: String,
    maxCacheAgeInMs: Long = CacheableRepository.ONE_HOURE_IN_MS
) : CacheableRepository(maxCacheAgeInMs) {


    val linkedResources = MutableLiveData<NetworkBoundData<List<Resource>>>()
    val resouceByObjectType = MutableLiveData<NetworkBoundData<List<Resource>>>()
    /**
     * getGeofences publishes into this field instead of taking a LiveData argument like the other
     * getters.
     */
    val geofences = MutableLiveData<NetworkBoundData<List<GeofenceResource>>>()

    /**
     * Fetches resources by object type export name. The key embeds the name, so "poi" is cached as
     * resource_by_objectype_poi.
     */
    fun getResouceByObjectType(
        exportName: String,
        liveData: MutableLiveData<NetworkBoundData<List<Resource>>>
    ): NetworkBoundData<List<Resource>> {
        val cacheKey = CacheInfoKey.RESOURCE_BY_OBJECTTYPE(exportName)

        // The three lambdas go to stagedLoading together with liveData, and stagedLoading decides
        // which of them run and in what order.
        return stagedLoading(
            loadFromDao = {
                resourceDao.findResourceByKey(cacheKey)
            },
            loadFromNetwork = {
                val response = resourceApi.loadResouceByObjectType(
                    apiKey,
                    exportName,
                    language = language
                )
                    .execute()
                if (response.isSuccessful && response.body() != null) {
                    // Both requests run synchronously through execute(), blocking the calling
                    // thread. The media request is sent for resources.allIds.
                    response.body()!!.let { resources ->
                        val responselImages = resourceApi.loadMediumsByResourceId(
                            apiKey,
                            resources.allIds,
                            language
                        ).execute()
                        // A failed media request is not treated as an error: the resources are
                        // still stored and returned, just without attached media.
                        if (responselImages.isSuccessful && responselImages.body() != null) {
                            responselImages.body()!!.let { mediums ->
                                addImageToResource(resources, mediums)
                            }
                        }
                        // The save comes before the cache stamp, so the stamp is written only
                        // after saveResource has returned.
                        resourceDao.saveResource(resources, cacheKey)
                        // Stamps the key that loadCacheInfo reads below, so the next call can
                        // tell this entry was stored.
                        cacheInfoDao.saveCacheInfo(cacheKey)
                        // Only the network path sets FROM_SERVER. A failed resource request yields
                        // an ERROR status with no data.
                        NetworkBoundData(
                            data = resources,
                            dataStatus = DataStatus.FROM_SERVER
                        )
                    }
                } else NetworkBoundData(networkStatus = LoadingStatus.ERROR)
            },
            loadCacheInfo = { cacheInfoDao.getCacheInfo(cacheKey) },
            liveData = liveData
        )
    }


    /**
     * Stores the single resource as a one-element list under resource_by_id_<id>, for example
     * resource_by_id_42, and unwraps it again on read.
     */
    fun getResourceById(
        id: Long,
        liveData: MutableLiveData<NetworkBoundData<Resource>>
    ): NetworkBoundData<Resource> {
        val cacheKey = CacheInfoKey.RESOURCE_BY_ID(id)

        return stagedLoading(
            loadFromDao = {
                resourceDao.findResourceByKey(cacheKey).let {
                    // Copies the cache metadata from the stored entry and takes only its first
                    // resource as the data.
                    NetworkBoundData(
                        data = it?.data?.first(),
                        localCacheDate = it.localCacheDate,
                        localCacheAdditionalJson = it.localCacheAdditionalJson,
                        dataStatus = it.dataStatus,
                        localCacheStatus = it.localCacheStatus
                    )
                }
            },
            loadFromNetwork = {
                val response = resourceApi.loadResoucesById(
                    apiKey,
                    id,
                    language = language
                )
                    .execute()
                if (response.isSuccessful && response.body() != null) {
                    // Only the head of the returned list is kept and stored. An empty list makes
                    // first() throw NoSuchElementException.
                    response.body()!!.let { resources ->
                        val resource = resources.first()
                        val responselImages = resourceApi.loadMediumsByResourceId(
                            apiKey,
                            listOf(resource.id),
                            language
                        ).execute()
                        if (responselImages.isSuccessful && responselImages.body() != null) {
                            responselImages.body()!!.let { mediums ->
                                addImageToResource(listOf(resource), mediums)
                            }
                        }
                        // The one resource is saved wrapped in a list, which matches the list
                        // shape the local read unwraps.
                        resourceDao.saveResource(listOf(resource), cacheKey)
                        cacheInfoDao.saveCacheInfo(cacheKey)
                        NetworkBoundData(
                            data = resource,
                            dataStatus = DataStatus.FROM_SERVER
                        )
                    }
                } else NetworkBoundData(networkStatus = LoadingStatus.ERROR)
            },
            loadCacheInfo = { cacheInfoDao.getCacheInfo(cacheKey) },
            liveData = liveData
        )
    }

    /**
     * The cache key comes from assignment, not from ids, so two calls with the same assignment and
     * different id lists share one entry.
     */
    fun getResourceByIds(
        assignment: String,
        ids: List<Long>,
        liveData: MutableLiveData<NetworkBoundData<List<Resource>>>
    ):
            NetworkBoundData<List<Resource>> {
        val cacheKey = CacheInfoKey.RESOURCE_BY_IDS(assignment)

        return stagedLoading(
            loadFromDao = {
                resourceDao.findResourceByKey(cacheKey)
            },
            loadFromNetwork = {
                val response = resourceApi.loadResoucesById(
                    apiKey,
                    ids,
                    language = language
                )
                    .execute()
                if (response.isSuccessful && response.body() != null) {
                    response.body()!!.let { resources ->
                        val responselImages = resourceApi.loadMediumsByResourceId(
                            apiKey,
                            resources.allIds,
                            language
                        ).execute()
                        if (responselImages.isSuccessful && responselImages.body() != null) {
                            responselImages.body()!!.let { mediums ->
                                addImageToResource(resources, mediums)
                            }
                        }
                        resourceDao.saveResource(resources, cacheKey)
                        cacheInfoDao.saveCacheInfo(cacheKey)
                        NetworkBoundData(
                            data = resources,
                            dataStatus = DataStatus.FROM_SERVER
                        )
                    }
                } else NetworkBoundData(networkStatus = LoadingStatus.ERROR)
            },
            loadCacheInfo = { cacheInfoDao.getCacheInfo(cacheKey) },
            liveData = liveData
        )
    }

    /**
     * Single-category lookups get their own key, so they are cached apart from the same id passed
     * through the assignment-based overload.
     */
    fun getResourceByCategory(
        categoryId: Long,
        liveData: MutableLiveData<NetworkBoundData<List<Resource>>>
    ): NetworkBoundData<List<Resource>> {

        // For example, categoryId 5 yields resource_by_category_5, and then the list [5] is loaded
        // under that key.
        val cacheId = CacheInfoKey.RESOURCE_BY_CATEGORIE(categoryId)

        return getResourceByCategories(listOf(categoryId), cacheId, liveData)
    }


    /**
     * Caches under resource_by_categorys_<assignment>. Both public overloads end in the private
     * worker below, each with its own key.
     */
    fun getResourceByCategories(
        assignment: String,
        categoryId: List<Long>,
        liveData: MutableLiveData<NetworkBoundData<List<Resource>>>
    ): NetworkBoundData<List<Resource>> {

        val key = CacheInfoKey.RESOURCE_BY_CATEGORIES(assignment)

        return getResourceByCategories(categoryId, key, liveData)
    }

    /**
     * In this shared worker the caller chooses the key, and that same key is used for the local
     * read, the save, the stamp and the cache-info read.
     */
    private fun getResourceByCategories(
        categoryId: List<Long>,
        key: String,
        liveData: MutableLiveData<NetworkBoundData<List<Resource>>>
    ): NetworkBoundData<List<Resource>> {

        return stagedLoading(
            loadFromDao = {
                resourceDao.findResourceByKey(key)
            },

            loadFromNetwork = {

                val response = resourceApi.loadResouceByCategories(
                    apiKey,
                    categoryId,
                    language = language
                )
                    .execute()
                if (response.isSuccessful && response.body() != null) {
                    response.body()!!.let { resources ->
                        val responselImages = resourceApi.loadMediumsByResourceId(
                            apiKey,
                            resources.allIds,
                            language
                        ).execute()
                        if (responselImages.isSuccessful && responselImages.body() != null) {
                            responselImages.body()!!.let { mediums ->
                                addImageToResource(resources, mediums)
                            }
                        }
                        // Saving and stamping under the caller's key lets the next loadCacheInfo
                        // call find this entry.
                        resourceDao.saveResource(resources, key)
                        cacheInfoDao.saveCacheInfo(key)
                        NetworkBoundData(
                            data = resources,
                            dataStatus = DataStatus.FROM_SERVER
                        )
                    }
                } else NetworkBoundData(networkStatus = LoadingStatus.ERROR)
            },
            loadCacheInfo = { cacheInfoDao.getCacheInfo(key) },
            liveData = liveData
        )
    }

    /**
     * Fetches the resources linked to resourceId and caches them under resource_<id>, for example
     * resource_7.
     */
    fun getLinkedResources(
        resourceId: Long,
        liveData: MutableLiveData<NetworkBoundData<List<Resource>>>
    ): NetworkBoundData<List<Resource>> {
        val cacheKey = CacheInfoKey.LINKED_RESOURCE(resourceId)

        return stagedLoading(
            loadFromDao = {
                resourceDao.findResourceByKey(cacheKey)
            },
            loadFromNetwork = {
                val response = resourceApi.loadLinkedResources(
                    apiKey,
                    resourceId,
                    language = language
                )
                    .execute()
                if (response.isSuccessful && response.body() != null) {
                    // This block attaches media but returns nothing to the caller; the result
                    // comes from the next block.
                    response.body()!!.let { resources ->
                        val responselImages = resourceApi.loadMediumsByResourceId(
                            apiKey,
                            resources.allIds,
                            language
                        ).execute()
                        if (responselImages.isSuccessful && responselImages.body() != null) {
                            responselImages.body()!!.let { mediums ->
                                addImageToResource(resources, mediums)
                            }
                        }
                    }
                    // body() returns the same list as in the block above, so the media attached
                    // there are saved here.
                    response.body()!!.let { resources ->
                        resourceDao.saveResource(resources, cacheKey)
                        cacheInfoDao.saveCacheInfo(cacheKey)
                        NetworkBoundData(
                            data = resources,
                            dataStatus = DataStatus.FROM_SERVER
                        )
                    }
                } else NetworkBoundData(networkStatus = LoadingStatus.ERROR)
            },
            loadCacheInfo = { cacheInfoDao.getCacheInfo(cacheKey) },
            liveData = liveData
        )
    }

    /**
     * Geofences are loaded as resources of an object type and wrapped in GeofenceResource. The key
     * is the constant "geofence", so every type name passed in reads and writes the same entry.
     */
    fun getGeofences(geofenceObjectTypeName: String = "geofence"): NetworkBoundData<List<GeofenceResource>> {
        val cacheKey = CacheInfoKey.GEOFENCE()

        return stagedLoading(
            loadFromDao = {
                resourceDao.findResourceByKey(cacheKey).let {
                    // Wraps each stored resource in GeofenceResource, because the store holds
                    // plain resources rather than the wrappers.
                    NetworkBoundData(
                        data = it?.data?.map { GeofenceResource(it) },
                        localCacheDate = it.localCacheDate,
                        localCacheAdditionalJson = it.localCacheAdditionalJson,
                        dataStatus = it.dataStatus,
                        localCacheStatus = it.localCacheStatus
                    )
                }
            },
            loadFromNetwork = {
                val response = resourceApi.loadResouceByObjectType(
                    apiKey,
                    geofenceObjectTypeName,
                    language = language
                )
                    .execute()
                if (response.isSuccessful && response.body() != null) {
                    response.body()!!.let { resources ->

                        val responselImages = resourceApi.loadMediumsByResourceId(
                            apiKey,
                            resources.allIds,
                            language
                        ).execute()
                        if (responselImages.isSuccessful && responselImages.body() != null) {
                            responselImages.body()!!.let { mediums ->
                                addImageToResource(resources, mediums)
                            }
                        }

                        // The wrappers are created after media have been attached to the
                        // resources.
                        val fences = resources.map { GeofenceResource(it) }

                        // Saving the plain resources lets loadFromDao rebuild the wrappers on the
                        // next read.
                        resourceDao.saveResource(resources, cacheKey)
                        cacheInfoDao.saveCacheInfo(cacheKey)


                        // The caller receives the wrappers, not the resources that were stored.
                        NetworkBoundData(
                            data = fences,
                            dataStatus = DataStatus.FROM_SERVER
                        )
                    }
                } else NetworkBoundData(networkStatus = LoadingStatus.ERROR)
            },
            loadCacheInfo = { cacheInfoDao.getCacheInfo(cacheKey) },
            liveData = geofences
        )
    }


    fun getResourceByBeaconId(
        beaconId: String,
        liveData: MutableLiveData<NetworkBoundData<Resource>>
    ): NetworkBoundData<Resource> {
        val cacheKey = CacheInfoKey.RESOURCE_BY_BEACON_ID(beaconId)

        // beaconId goes in as a query parameter, while apiKey, language and the mode "full" fill
        // the path.
        return stagedLoading(
            loadFromDao = {
                resourceDao.findResourceByKey(cacheKey).let {
                    // Uses the same unwrapping as getResourceById: the cache metadata is copied
                    // and the first stored resource becomes the data.
                    NetworkBoundData(
                        data = it?.data?.first(),
                        localCacheDate = it.localCacheDate,
                        localCacheAdditionalJson = it.localCacheAdditionalJson,
                        dataStatus = it.dataStatus,
                        localCacheStatus = it.localCacheStatus
                    )
                }
            },
            loadFromNetwork = {
                val response = resourceApi.loadResourceByBeaconId(
                    apiKey,
                    language,
                    "full",
                    beaconId
                )
                    .execute()
                if (response.isSuccessful && response.body() != null) {
                    // As in getResourceById, only the first match is stored and returned, and an
                    // empty result makes first() throw.
                    response.body()!!.let { resources ->
                        val resource = resources.first()
                        val responselImages = resourceApi.loadMediumsByResourceId(
                            apiKey,
                            listOf(resource.id),
                            language
                        ).execute()
                        if (responselImages.isSuccessful && responselImages.body() != null) {
                            responselImages.body()!!.let { mediums ->
                                addImageToResource(listOf(resource), mediums)
                            }
                        }
                        resourceDao.saveResource(listOf(resource), cacheKey)
                        cacheInfoDao.saveCacheInfo(cacheKey)
                        NetworkBoundData(
                            data = resource,
                            dataStatus = DataStatus.FROM_SERVER
                        )
                    }
                } else NetworkBoundData(networkStatus = LoadingStatus.ERROR)
            },
            loadCacheInfo = { cacheInfoDao.getCacheInfo(cacheKey) },
            liveData = liveData
        )
    }

    /**
     * Media come back keyed by resource id as a string, so a resource with id 15 takes the list
     * under "15". Resources with no entry keep their mediums unchanged, and for the others the
     * found media are appended to what they already hold.
     */
    private fun addImageToResource(
        resources: List<Resource>,
        metadataImage: Map<String, List<Medium>>
    ) {
        for (r in resources) {
            metadataImage[r.id.toString()]?.let {
                r.mediums.addAll(it)
            }
        }
    }

    /**
     * Companion logger from KLogging, available as logger in this class and its subclasses.
     */
    companion object : KLogging()

    /**
     * Builds the string keys that link stored resources to their cache stamps. Each key is a fixed
     * prefix plus the argument, and GEOFENCE takes no argument.
     */
    class CacheInfoKey {
        companion object {
            /**
             * RESOURCE_BY_CATEGORIE(42) gives resource_by_category_42. The plural form below uses
             * a different prefix, so the two never collide.
             */
            fun RESOURCE_BY_CATEGORIE(id: Long): String = "resource_by_category_$id"
            fun RESOURCE_BY_CATEGORIES(assignment: String): String =
                "resource_by_categorys_$assignment"

            fun RESOURCE_BY_OBJECTTYPE(exportName: String): String =
                "resource_by_objectype_$exportName"

            fun RESOURCE_BY_IDS(assignment: String): String = "resource_by_ids_$assignment"

            fun RESOURCE_BY_ID(id: Long): String = "resource_by_id_$id"

            /**
             * This key has the shortest prefix of all: LINKED_RESOURCE(7) gives resource_7.
             */
            fun LINKED_RESOURCE(id: Long): String = "resource_$id"

            fun RESOURCE_BY_BEACON_ID(beaconId: String): String =
                "resource_by_beacon_id_$beaconId"

            /**
             * Takes no argument, so the store holds one geofence entry.
             */
            fun GEOFENCE(): String = "geofence"

        }
    }

}
