/*
 * Holds one MutableLiveData per discovery data set (categories, highlights, resources by category,
 * object types, resource detail, linked resources, bookmark), and each load method hands the
 * matching holder to a repository call. The repositories are lateinit, so init (normally reached
 * through create) must run before any other method. A few methods also act directly on the
 * NetworkBoundData a repository returns: highlights are looked up from the returned categories,
 * geofences replace the reminders, and icons are set up from the mandator config. Beacon and
 * bookmark settings live in the context's default shared preferences, not in this object.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover

import android.content.Context
import android.preference.PreferenceManager

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import at.torvaria.baselibrary.dao.Category
import at.torvaria.baselibrary.dao.getByExportName
import at.torvaria.baselibrary.dao.getIds
import at.torvaria.baselibrary.dao.model.Bookmark
import at.torvaria.baselibrary.dao.model.ObjectType
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig
import at.torvaria.baselibrary.dao.model.resource.GeofenceResource
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.extenstion.getBeaconSwitchChecked
import at.torvaria.baselibrary.extenstion.getBookmarkHashLink
import at.torvaria.baselibrary.extenstion.setBeaconSwitchChecked
import at.torvaria.baselibrary.extenstion.setBookmarkHashLink
import at.torvaria.baselibrary.geofence.ReminderRepository
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.baselibrary.service.FileService
import at.torvaria.baselibrary.util.RootNode
import at.torvaria.mapboxlibrary.DynamicSvgIconManager
import at.torvaria.viaclaudiaaugustaapp.repository.BookmarkRepository
import at.torvaria.viaclaudiaaugustaapp.repository.ConfigRepository
import at.torvaria.viaclaudiaaugustaapp.repository.ResourceRepository

class DiscoverViewModel : ViewModel() {
    /**
     * Written only by loadCategoryAndHiglightResource, through getResourceByCategories.
     */
    val higlightResource = MutableLiveData<NetworkBoundData<List<Resource>>>()
    val category = MutableLiveData<NetworkBoundData<RootNode<Category>>>()
    val resourceByCat = MutableLiveData<NetworkBoundData<List<Resource>>>()
    val objectType = MutableLiveData<NetworkBoundData<List<ObjectType>>>()
    val detailResource = MutableLiveData<NetworkBoundData<Resource>>()
    val linkedResource = MutableLiveData<NetworkBoundData<List<Resource>>>()
    val bookmark = MutableLiveData<NetworkBoundData<Bookmark>>()
    /**
     * Calling a load method before init throws UninitializedPropertyAccessException, because these
     * stay unassigned until then.
     */
    private lateinit var configRepository: ConfigRepository
    private lateinit var resourceRepository: ResourceRepository
    private lateinit var bookmarkRepository: BookmarkRepository
    private lateinit var reminderRepository: ReminderRepository
    private lateinit var fileService: FileService
    /**
     * Null until init, which fills this and dataPrivacyStatement from the locale's HTML assets.
     */
    var aboutUs: String? = null
    var dataPrivacyStatement: String? = null

    fun init(
        configRepository: ConfigRepository,
        resourceRepository: ResourceRepository,
        bookmarkRepository: BookmarkRepository,
        reminderRepository: ReminderRepository,
        fileService: FileService
    ) {
        this.configRepository = configRepository
        this.resourceRepository = resourceRepository
        this.bookmarkRepository = bookmarkRepository
        this.reminderRepository = reminderRepository
        this.fileService = fileService
        getHtmlFromAssets()
    }

    /**
     * Unlike the other load methods, this one returns the NetworkBoundData to the caller as well
     * as passing the bookmark holder to the repository.
     */
    fun loadNewBookmark(subCode: String): NetworkBoundData<Bookmark> {
        return bookmarkRepository.getNewBookmark(subCode, this.bookmark)
    }

    fun loadObjectTypes() {
        configRepository.getObjectTypes(objectType)
    }

    fun loadResourceById(resourceId: Long) {
        resourceRepository.getResourceById(resourceId, detailResource)
    }

    fun loadLinkedResources(resourceId: Long) {
        resourceRepository.getLinkedResources(resourceId, linkedResource)
    }

    fun loadResourceByCategory(categoryId: Long) {
        resourceRepository.getResourceByCategory(categoryId, resourceByCat)
    }

    fun loadCategory() {
        configRepository.getCategories(category)
    }

    /**
     * Highlights depend on the categories result returned right away. If it has no data at this
     * moment, nothing is requested for highlights, and the method must be called again later.
     * Otherwise the root's child with export name "highlights" is looked up, and its ids are used
     * to fetch resources; if there is no such child, higlightResource is left unchanged.
     */
    fun loadCategoryAndHiglightResource() {
        val categoryNetworkBoundData = configRepository.getCategories(category)
        if (categoryNetworkBoundData.hasData()) {
            categoryNetworkBoundData.data!!.children.getByExportName("highlights")?.let {
                resourceRepository.getResourceByCategories("highlights", it.getIds(), higlightResource)
            }

        }

    }

    private fun getHtmlFromAssets() {
        aboutUs = fileService.getHtmlFileForLocale("about_us")
        dataPrivacyStatement = fileService.getHtmlFileForLocale("data_privacy_statement")
    }

    /**
     * The reminders are replaced only when geofence data is present; with no data, the existing
     * reminders stay. Removing all reminders before adding means that repeated calls do not pile
     * up duplicates.
     */
    fun initGeofences() {
        val networkBoundData = resourceRepository.getGeofences()
        if (networkBoundData.hasData()) {
            reminderRepository.removeAll()
            networkBoundData.data!!.forEach { g: GeofenceResource -> reminderRepository.add(g.asReminder) }
        }
    }

    fun loadInitialData(context: Context) {
        val mandatorConfig = configRepository.getMandatorConfig()
        val iconNetworkBoundData = configRepository.getIcons()
        if (mandatorConfig.data != null && mandatorConfig.data?.svgIconConfig != null && iconNetworkBoundData.data != null) {
            // The icon manager is initialised only when the mandator config, its svgIconConfig and
            // the icons are all present; otherwise the step is skipped without any signal.
            DynamicSvgIconManager.initializeManager(context, iconNetworkBoundData.data, mandatorConfig.data!!.svgIconConfig as SvgIconConfig)
        }
    }

    companion object {
        fun create(
            activity: FragmentActivity,
            configRepository: ConfigRepository,
            resourceRepository: ResourceRepository,
            bookmarkRepository: BookmarkRepository,
            reminderRepository: ReminderRepository,
            fileService: FileService
        ): DiscoverViewModel {
            // The provider returns the same instance for a given activity, so each create call
            // runs init again, which reassigns the repositories and rereads both HTML files.
            return ViewModelProviders.of(activity).get(DiscoverViewModel::class.java).apply {
                this.init(configRepository, resourceRepository, bookmarkRepository, reminderRepository, fileService)
            }
        }
    }

    /**
     * Nothing is cached here; every call reads the preference again from the given context.
     */
    fun getBeaconSwitchChecked(context: Context): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        return preferences.getBeaconSwitchChecked()
    }

    fun setBeaconSwitchChecked(context: Context, checked: Boolean) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences.edit().setBeaconSwitchChecked(checked)
    }

    fun setBookmarkHashLink(code: String, context: Context) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences.edit().setBookmarkHashLink(code)
    }

    fun getBookmarkHashLink(context: Context):String? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        return preferences.getBookmarkHashLink()
    }
}
