/*
 * Shows an HTML string passed in the launching intent as styled text in one TextView, with the
 * action bar's up arrow acting as back.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.setting

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.widget.TextView
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity

class HtmlViewActivity : KodeinAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html_view)

        // Shows the up arrow; its click arrives in onOptionsItemSelected as android.R.id.home.
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        val intent = this.intent
        // extras!! throws if the intent carries no extras at all; a missing HtmlContent entry only
        // yields null, which leaves the TextView as laid out.
        val htmlcontent = intent.extras!!.getString(IntentParameters.HtmlContent.name)
        if (htmlcontent != null) {
            // Html.fromHtml with a flags argument exists from API 24 (N); older devices use the
            // one-argument form, whose behaviour LEGACY mode matches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<TextView>(R.id.tv_html_content).text =
                    Html.fromHtml(
                        htmlcontent,
                        Html.FROM_HTML_MODE_LEGACY
                    )
            } else {
                findViewById<TextView>(R.id.tv_html_content).text = Html.fromHtml(htmlcontent)
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // app icon in action bar clicked; go back
                this.onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
