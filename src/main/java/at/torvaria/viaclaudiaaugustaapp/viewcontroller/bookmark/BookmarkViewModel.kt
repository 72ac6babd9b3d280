/*
 * Holds LiveData for one bookmark and for the resources it points to, and fills them through two
 * repositories that init must set before any load call; create does this for an activity-scoped
 * instance. loadNewBookmark only fills the bookmark. loadBookmark also requests the linked,
 * watch-list and target-city resources, each into its own LiveData under a key built from the
 * code. A hash link is kept apart from these, in the default shared preferences.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.bookmark

import android.content.Context
import android.preference.PreferenceManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import at.torvaria.baselibrary.dao.model.Bookmark
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.extenstion.getBookmarkHashLink
import at.torvaria.baselibrary.extenstion.setBookmarkHashLink
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.viaclaudiaaugustaapp.repository.BookmarkRepository
import at.torvaria.viaclaudiaaugustaapp.repository.ResourceRepository

class BookmarkViewModel : ViewModel() {

    /**
     * Both repositories are lateinit, so calling either load method before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resourceRepository: ResourceRepository
    private lateinit var bookmarkRepository: BookmarkRepository

    val bookmark: MutableLiveData<NetworkBoundData<Bookmark>> = MutableLiveData<NetworkBoundData<Bookmark>>()
    val linkedResource: MutableLiveData<NetworkBoundData<List<Resource>>> = MutableLiveData()
    val watchResource: MutableLiveData<NetworkBoundData<List<Resource>>> = MutableLiveData()
    val targetCityResource: MutableLiveData<NetworkBoundData<List<Resource>>> = MutableLiveData()

    /**
     * Calling this again replaces both repositories.
     */
    fun init(resourceRepository: ResourceRepository, bookmarkRepository: BookmarkRepository) {
        this.resourceRepository = resourceRepository
        this.bookmarkRepository = bookmarkRepository
    }

    fun loadNewBookmark(code: String) {
        bookmarkRepository.getNewBookmark(code, bookmark)
    }

    fun loadBookmark(code: String) {
        // The repository is handed the bookmark LiveData to fill. The value it returns is checked
        // at once, so resources are requested only when that returned result already holds data.
        val res = bookmarkRepository.getBookmark(code, bookmark)
        if(res.hasData()) {
            // The key embeds the code; for code "ABC" it is "bookmark_ABC_linkedResource". Each of
            // the three requests gets its own key.
            resourceRepository.getResourceByIds("bookmark_${code}_linkedResource", res.data!!.linkedResourceId, linkedResource)
            resourceRepository.getResourceByIds("bookmark_${code}_watchResource", res.data!!.watchListId, watchResource)

            // The target-city request is made only when additional is present, and its single id
            // is wrapped in a one-element list.
            if(res.data!!.additional != null) {
                resourceRepository.getResourceByIds("bookmark_${code}_targetCityResource",
                                                    listOf(res.data!!.additional!!.targetCityId), targetCityResource)
            }
        }
    }

    companion object {
        fun create(activity: FragmentActivity,
                   bookmarkRepository: BookmarkRepository,
                   resourceRepository: ResourceRepository
        ): BookmarkViewModel {
            // ViewModelProviders returns the instance already held for this activity when one
            // exists, so repeated create calls share state and re-run init on it.
            val vm = ViewModelProviders.of(activity)
                                       .get(BookmarkViewModel::class.java)
            vm.init(resourceRepository, bookmarkRepository)

            return vm
        }
    }

    /**
     * Writing goes through the editor extension of the same name, and reading goes through the
     * preferences extension below.
     */
    fun setBookmarkHashLink(code: String, context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                          .edit()
                          .setBookmarkHashLink(code)
    }

    fun getBookmarkHashLink(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context)
                                .getBookmarkHashLink()
    }
}
