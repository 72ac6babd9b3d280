package at.torvaria.baselibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * This custom class disables swiping when paging is disabled.
 */
class CustomViewPager : ViewPager {

    /**
     * True if paging is allowed.
     */
    var isScrollEnabled = true

    /**
     * Constructor used when inflating this custom view pager from xml.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Handles swipe.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When paging is off, returning false leaves touches unconsumed, so they go back up to the
        // parent instead of moving pages.
        return if (isScrollEnabled) super.onTouchEvent(event) else false
    }

    /**
     * Handles swipe.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Not intercepting while paging is off lets child views of the pages still get their taps;
        // only swipe paging stops.
        return if (isScrollEnabled) super.onInterceptTouchEvent(event) else false
    }

    /**
     * Updates the swipe handling.
     */
    fun setPagingEnabled(enabled: Boolean) {
        this.isScrollEnabled = enabled
    }
}
