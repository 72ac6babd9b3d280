/*
 * Creates a SettingsViewModel for an activity by resolving its two remaining constructor arguments
 * from Kodein, and the object itself is a (Kodein, Activity) function value.
 */
package at.torvaria.viaclaudiaaugustaapp.di

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.bookmark.BookmarkViewModel
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

object BookmarkViewModelFactory : (Kodein, Activity) -> BookmarkViewModel {
    override fun invoke(kodein: Kodein, activity: Activity): BookmarkViewModel {
        // The activity cast throws ClassCastException unless it is a FragmentActivity, and each
        // instance() call resolves the binding for the parameter type that create expects.
        return BookmarkViewModel
            .create(
                activity as FragmentActivity,
                kodein.instance(),
                kodein.instance()
            )
    }

}
