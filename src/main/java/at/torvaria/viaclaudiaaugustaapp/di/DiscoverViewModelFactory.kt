/*
 * Builds a DiscoverViewModel for an activity, resolving all five service arguments from Kodein by
 * the types that create expects, and the object itself serves as the factory function.
 */
package at.torvaria.viaclaudiaaugustaapp.di

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.DiscoverViewModel
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

object DiscoverViewModelFactory : (Kodein, Activity) -> DiscoverViewModel {
    override fun invoke(kodein: Kodein, activity: Activity): DiscoverViewModel {
        // This fails with ClassCastException when the activity is not a FragmentActivity.
        return DiscoverViewModel
            .create(
                activity as FragmentActivity,
                kodein.instance(),
                kodein.instance(),
                kodein.instance(),
                kodein.instance(),
                kodein.instance()
            )
    }

}
