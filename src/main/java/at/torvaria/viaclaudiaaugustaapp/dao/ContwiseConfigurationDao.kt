/*
 * Caches configuration objects on the device. Each object is turned into JSON with Gson and stored
 * under its own string key through the base class's saveConfiguration, and getConfiguration reads
 * it back. Every load method wraps the outcome in NetworkBoundData. An entry that is found is
 * deserialised and marked as coming from the local cache with success, and a missing one gives a
 * result with no data, marked cache not available with error. A save and its load share one key,
 * so a load finds data only when something was stored under that same key.
 */
package at.torvaria.viaclaudiaaugustaapp.dao

import at.torvaria.baselibrary.dao.BaseConfigurationDao
import at.torvaria.baselibrary.dao.Category
import at.torvaria.baselibrary.dao.model.Bookmark
import at.torvaria.baselibrary.dao.model.ObjectType
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.mandator.Mandator
import at.torvaria.baselibrary.dao.model.resource.MasterResource
import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.baselibrary.util.RootNode
import at.torvaria.viaclaudiaaugustaapp.dao.util.DatabaseHelper

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

open class ContwiseConfigurationDao(database: DatabaseHelper, gson: Gson) : BaseConfigurationDao(database, gson) {

	/**
	 * Each save/load pair must use the same key here, and keeping the keys distinct stops one
	 * cached type from replacing another.
	 */
	class ContwiseCacheInfoKey {
		companion object {
			val BOOKMARK = "bookmark"

			val MASTER_RESOURCE = "master_resource"
			val CATEGORY = "category"
			val MANDATOR = "mandator"
			val OBJECT_TYPE = "object_type"
			val ICONS = "icons"
		}
	}

	fun saveBookmark(infoObject: Bookmark) {
		saveConfiguration(ContwiseCacheInfoKey.BOOKMARK, gson.toJson(infoObject))
	}

	fun loadBookmark(): NetworkBoundData<Bookmark> {
		// A null result means nothing is stored under the key, and that is the only case treated
		// as a miss.
		var result = getConfiguration(ContwiseCacheInfoKey.BOOKMARK)

		return if (result != null) {
			// Kotson's reified fromJson keeps the full generic type, and Gson throws on malformed
			// JSON, so bad data reaches the caller as an exception rather than as an error status.
			NetworkBoundData(gson.fromJson<Bookmark>(result), dataStatus = DataStatus.FROM_LOCAL_CACHE, localCacheStatus = LoadingStatus.SUCCESS)
		} else {
			// No data argument is given here, so only the two statuses tell callers that the cache
			// missed.
			NetworkBoundData(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE, localCacheStatus = LoadingStatus.ERROR)
		}
	}

	fun saveMasterResource(infoObject: MasterResource) {
		saveConfiguration(ContwiseCacheInfoKey.MASTER_RESOURCE, gson.toJson(infoObject))
	}

	fun loadMasterResource(): NetworkBoundData<MasterResource> {
		var result = getConfiguration(ContwiseCacheInfoKey.MASTER_RESOURCE)

		return if (result != null) {
			NetworkBoundData(gson.fromJson<MasterResource>(result), dataStatus = DataStatus.FROM_LOCAL_CACHE, localCacheStatus = LoadingStatus.SUCCESS)
		} else {
			NetworkBoundData(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE, localCacheStatus = LoadingStatus.ERROR)
		}
	}

	fun saveCategory(infoObject: RootNode<Category>) {
		saveConfiguration(ContwiseCacheInfoKey.CATEGORY, gson.toJson(infoObject))
	}

	fun loadCategory(): NetworkBoundData<RootNode<Category>> {
		var result = getConfiguration(ContwiseCacheInfoKey.CATEGORY)

		return if (result != null) {
			// RootNode is generic, and the reified type token is what lets Gson rebuild the nested
			// Category values instead of plain maps.
			NetworkBoundData(gson.fromJson<RootNode<Category>>(result), dataStatus = DataStatus.FROM_LOCAL_CACHE, localCacheStatus = LoadingStatus.SUCCESS)
		} else {
			NetworkBoundData(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE, localCacheStatus = LoadingStatus.ERROR)
		}
	}

	fun saveObjectTypes(infoObject: List<ObjectType>) {
		saveConfiguration(ContwiseCacheInfoKey.OBJECT_TYPE, gson.toJson(infoObject))
	}

	fun loadObjectTypes(): NetworkBoundData<List<ObjectType>> {
		var result = getConfiguration(ContwiseCacheInfoKey.OBJECT_TYPE)

		return if (result != null) {
			// A list is stored as a JSON array, so an empty list saved earlier loads back as an
			// empty list with success status, not as a miss.
			NetworkBoundData(gson.fromJson<List<ObjectType>>(result), dataStatus = DataStatus.FROM_LOCAL_CACHE, localCacheStatus = LoadingStatus.SUCCESS)
		} else {
			NetworkBoundData(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE, localCacheStatus = LoadingStatus.ERROR)
		}
	}

	fun saveIcons(infoObject: List<Icon>) {
		saveConfiguration(ContwiseCacheInfoKey.ICONS, gson.toJson(infoObject))
	}

	fun loadIcons(): NetworkBoundData<List<Icon>> {
		var result = getConfiguration(ContwiseCacheInfoKey.ICONS)

		return if (result != null) {
			NetworkBoundData(gson.fromJson<List<Icon>>(result), dataStatus = DataStatus.FROM_LOCAL_CACHE, localCacheStatus = LoadingStatus.SUCCESS)
		} else {
			NetworkBoundData(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE, localCacheStatus = LoadingStatus.ERROR)
		}
	}

	fun saveMandator(infoObject: Mandator) {
		saveConfiguration(ContwiseCacheInfoKey.MANDATOR, gson.toJson(infoObject))
	}

	fun loadMandator(): NetworkBoundData<Mandator> {
		var result = getConfiguration(ContwiseCacheInfoKey.MANDATOR)

		return if (result != null) {
			NetworkBoundData(gson.fromJson<Mandator>(result), dataStatus = DataStatus.FROM_LOCAL_CACHE, localCacheStatus = LoadingStatus.SUCCESS)
		} else {
			NetworkBoundData(dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE, localCacheStatus = LoadingStatus.ERROR)
		}
	}

}
