/*
 * Holds the map screen's data as LiveData fields and fills them by passing each field to a
 * repository call, which also returns the current NetworkBoundData for immediate inspection. Some
 * loads chain: a bookmark's returned data drives three resource lookups, and the categories'
 * returned data drives the highlights lookup. These follow-ups start only when data is already
 * present at call time. Instances come from create, which fetches the activity-scoped ViewModel
 * and calls init; init must run before any load method because the repositories are lateinit.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.map

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import at.torvaria.baselibrary.dao.Category
import at.torvaria.baselibrary.dao.getByExportName
import at.torvaria.baselibrary.dao.getIds
import at.torvaria.baselibrary.dao.model.Bookmark
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.dao.model.resource.allFunctional
import at.torvaria.baselibrary.extenstion.isNotNullOrMinusOne
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.baselibrary.util.RootNode
import at.torvaria.viaclaudiaaugustaapp.repository.BookmarkRepository
import at.torvaria.viaclaudiaaugustaapp.repository.ConfigRepository
import at.torvaria.viaclaudiaaugustaapp.repository.ResourceRepository

class MapViewModel : ViewModel() {

    /**
     * Unset until init; any load call before it throws UninitializedPropertyAccessException.
     */
    private lateinit var configRepository: ConfigRepository
    private lateinit var resourceRepository: ResourceRepository
    private lateinit var bookmarkRepository: BookmarkRepository

    /**
     * Maps a category id to its resources and is posted by loadResourceByCategory; only categories
     * whose lookup had data appear.
     */
    val categorieResMap: MutableLiveData<Map<Long, List<Resource>>> = MutableLiveData()
    val resourceByCat: MutableLiveData<NetworkBoundData<List<Resource>>> = MutableLiveData()
    val linkedResource: MutableLiveData<NetworkBoundData<List<Resource>>> = MutableLiveData()
    val bookmark: MutableLiveData<NetworkBoundData<Bookmark>> = MutableLiveData()
    val watchResource: MutableLiveData<NetworkBoundData<List<Resource>>> = MutableLiveData()
    val targetCityResource: MutableLiveData<NetworkBoundData<List<Resource>>> = MutableLiveData()
    val resourceById : MutableLiveData<NetworkBoundData<Resource>> = MutableLiveData()
    val category: MutableLiveData<NetworkBoundData<RootNode<Category>>> = MutableLiveData()
    val routeResource: MutableLiveData<NetworkBoundData<List<Resource>>> = MutableLiveData()
    val higlightResource: MutableLiveData<NetworkBoundData<List<Resource>>> = MutableLiveData()


    fun init(configRepository: ConfigRepository, resourceRepository: ResourceRepository, bookmarkRepository: BookmarkRepository) {
        this.configRepository = configRepository
        this.resourceRepository = resourceRepository
        this.bookmarkRepository = bookmarkRepository
    }

    /**
     * Each lookup gets a key built from the code and the target field; for example, code "x1"
     * gives "bookmark_x1_watchResource". Nothing follows if the bookmark has no data yet.
     */
    fun loadBookmark(code: String) {
        val bookmarkData = bookmarkRepository.getBookmark(code, bookmark)

        if (bookmarkData.hasData()) {
            resourceRepository.getResourceByIds("bookmark_${code}_linkedResource", bookmarkData.data!!.linkedResourceId, linkedResource)
            resourceRepository.getResourceByIds("bookmark_${code}_watchResource", bookmarkData.data!!.watchListId, watchResource)
            // The target city lookup runs only when additional exists and its id passes
            // isNotNullOrMinusOne; the id is wrapped in a one-element list.
            if (bookmarkData.data!!.additional?.targetCityId.isNotNullOrMinusOne)
            {
                resourceRepository.getResourceByIds("bookmark_${code}_targetCityResource", listOf(bookmarkData.data!!.additional!!.targetCityId), targetCityResource)
            }
        }
    }

    fun loadRouteById(id: Long) {
            resourceRepository.getResourceById(id, resourceById)
    }

    fun loadRoute() {
            resourceRepository.getResouceByObjectType("Route", routeResource)
    }

    fun loadCategoryAndHiglightResource() {
        val catData = configRepository.getCategories(category)

        if (catData.hasData()) {
            val higlghtCat = catData.data!!.children.getByExportName("highlights")
            resourceRepository.getResourceByCategories("highlights", higlghtCat.getIds(), higlightResource)
        }
    }

    fun loadResourceByCategory(vararg categoryId: Long) {
        val output = mutableMapOf<Long, List<Resource>>()
        categoryId.forEach {
            // Every category writes into the same resourceByCat, so observers see only the last
            // one. For example, ids 3 and 7 with data only for 7 post {7: list], and no ids post
            // an empty map.
            val catData = resourceRepository.getResourceByCategory(it, resourceByCat)
            if (catData.hasData()) {
                output.put(it, catData.data!!)
            }
        }

        // postValue lets this run off the main thread.
        categorieResMap.postValue(output)
    }

    fun loadCategory() {
        configRepository.getCategories(category)
    }

    /**
     * Null when no route load has delivered a value with data.
     */
    fun getFunctionalOfRoute() = routeResource.value?.data?.allFunctional

    companion object {
        fun create(
            activity: FragmentActivity,
            configRepository: ConfigRepository,
            resourceRepository: ResourceRepository,
            bookmarkRepository: BookmarkRepository,
        ): MapViewModel {
            // Returns the same instance for the same activity, so init reassigns the repositories
            // on each call.
            val model = ViewModelProviders.of(activity ).get(MapViewModel::class.java)
            model.init(configRepository, resourceRepository, bookmarkRepository)
            return model
        }
    }

}
