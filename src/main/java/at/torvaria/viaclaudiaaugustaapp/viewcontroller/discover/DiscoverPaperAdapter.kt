/*
 * Supplies a view pager with two pages, each a new DiscoverFragment created in getItem. getCount
 * and the when branches must agree on how many pages there are.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class DiscoverPaperAdapter(fragmentManager: FragmentManager):FragmentStatePagerAdapter(fragmentManager){

    override fun getItem(position: Int): Fragment {
        return when(position){
            0-> {
                DiscoverFragment.newInstance()
            }
            1-> {
                DiscoverFragment.newInstance()
            }
            else->{
                // Only positions 0 and 1 are valid, matching the count of 2 returned by getCount.
                throw IllegalStateException("wronge position to start fragment")
            }
        }
    }

    override fun getCount(): Int {
        return 2
    }

}
