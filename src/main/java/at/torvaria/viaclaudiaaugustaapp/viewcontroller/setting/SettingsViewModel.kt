/*
 * Holds the bookmark LiveData that ScannerActivity observes and forwards a scanned code to
 * BookmarkRepository, which fills that LiveData. Instances come from create, which gets the
 * activity-scoped ViewModel and calls init to set both repositories. Calling loadNewBookmark
 * before init throws, because the lateinit fields are still unset.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.setting

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import at.torvaria.baselibrary.dao.model.Bookmark
import at.torvaria.baselibrary.extenstion.setBookmarkHashLink
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.viaclaudiaaugustaapp.repository.BookmarkRepository
import at.torvaria.viaclaudiaaugustaapp.repository.ResourceRepository

class SettingsViewModel : ViewModel() {
    private lateinit var resourceRepository: ResourceRepository
    private lateinit var bookmarkRepository: BookmarkRepository
    /**
     * This same object is handed to the repository, which delivers the loading, data or error
     * states into it.
     */
    val bookmark = MutableLiveData<NetworkBoundData<Bookmark>>()
    //region Override
    fun init(resourceRepository: ResourceRepository, bookmarkRepository: BookmarkRepository) {
        this.resourceRepository = resourceRepository
        this.bookmarkRepository = bookmarkRepository
    }
    //endregion

    //region Methode
    fun loadNewBookmark(subCode: String) {
        bookmarkRepository.getNewBookmark(subCode, bookmark)
    }
    fun setBookmarkHashLink(code: String, context: Context) {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Stores the code in the default shared preferences through the editor extension
        // setBookmarkHashLink.
        prefs.edit().setBookmarkHashLink(code)
    }

    companion object {
        fun create(activity: FragmentActivity, bookmarkRepository: BookmarkRepository, resourceRepository: ResourceRepository): SettingsViewModel {
            val viewModelFactory = ViewModelProviders.of(activity)
            val viewModel = viewModelFactory.get(SettingsViewModel::class.java)
            // init runs on every create call, so a retained ViewModel that the provider returns
            // again gets its repositories reassigned to the latest ones.
            viewModel.init(resourceRepository, bookmarkRepository)
            return viewModel
        }
    }
    //endregion
}
