/*
 * Creates a SettingsViewModel for an activity, with its two remaining constructor arguments taken
 * from Kodein by the types that create expects.
 */
package at.torvaria.viaclaudiaaugustaapp.di

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.setting.SettingsViewModel
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

object SettingsViewModelFactory : (Kodein, Activity) -> SettingsViewModel {
    override fun invoke(kodein: Kodein, activity: Activity): SettingsViewModel {
        // Passing an activity that is not a FragmentActivity throws ClassCastException here.
        return SettingsViewModel
            .create(
                activity as FragmentActivity,
                kodein.instance(),
                kodein.instance()
            )
    }

}
