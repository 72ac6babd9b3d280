/*
 * Builds a vertical compound view from XML: the constructor inflates its own layout into itself,
 * reads a title and subtitle attribute, then hands them to init, which writes them into two text
 * views found in that layout.
 */
package at.torvaria.baselibrary.view.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import at.torvaria.baselibrary.R

class CustomView : LinearLayout {
    constructor(context: Context, attrs: AttributeSet) : super (context, attrs) {
        orientation = VERTICAL
        val mInflater = LayoutInflater.from(context)
        mInflater.inflate(R.layout.customview, this, true)

        // No default style attribute or resource is given; recycle sits in finally so the typed
        // array is released even if a read throws.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0)
        val title: String?
        val subtitle: String?
        try {
            title = attributes.getString(R.styleable.CustomView_customViewTitle)
            subtitle = attributes.getString(R.styleable.CustomView_customViewSubtitle)
        } finally {
            attributes.recycle()
        }

        // Both attributes are required, so inflating this view from XML without either one fails.
        if (title == null) {
            throw RuntimeException("No title provided")
        }
        if (subtitle == null) {
            throw RuntimeException("No subtitle provided")
        }

        init(title, subtitle)
    }

    private fun init(title: String, subtitle: String) {
        // These lookups only succeed because the layout was inflated with attachToRoot true,
        // making its text views children of this view.
        val titleTextView: TextView = findViewById(R.id.customview_textview_title)
        val subtitleTextView: TextView = findViewById(R.id.customview_textview_subtitle)
        titleTextView.text = title
        subtitleTextView.text = subtitle
    }
}
