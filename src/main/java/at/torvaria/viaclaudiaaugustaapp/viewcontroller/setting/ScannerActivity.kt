/*
 * Scans a QR code with the camera, takes the text after its last "=" as a bookmark code, and asks
 * SettingsViewModel to load that bookmark on a background thread. The activity observes the view
 * model's bookmark LiveData. A loading state shows a progress dialog. Success stores the hash link
 * and offers to open BookmarkActivity. An error shows an alert whose OK button resumes scanning.
 * The camera starts in onResume, with this activity as the result handler, and stops in onPause.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.setting

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.bookmark.BookmarkActivity
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView
import mu.KLogger
import mu.KotlinLogging
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog

class ScannerActivity : KodeinAppCompatActivity(), ZXingScannerView.ResultHandler {
    val logger: KLogger = KotlinLogging.logger { }
    /**
     * Resolved lazily through Kodein, with this activity passed as a FragmentActivity to bind the
     * instance.
     */
    internal val viewModel: SettingsViewModel by with(this as FragmentActivity).instance()

    //region View
    private lateinit var mScannerView: ZXingScannerView
    //endregion

    //region Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mScannerView = ZXingScannerView(this)   // Programmatically initialize the scanner view
        setContentView(mScannerView)        // Set the scanner view as the content view
        supportActionBar?.apply {
            this.setDisplayShowHomeEnabled(true)
            this.setDisplayHomeAsUpEnabled(true)
            this.title = ""
        }

        // Declared outside the observer so that a later success or error emission can dismiss the
        // dialog created by an earlier loading emission. If no loading state came first, it stays
        // null and the safe calls skip the dismiss.
        var prog: ProgressDialog? = null
        observeIfNotNull(viewModel.bookmark) {
            when {
                it.hasData() -> {
                    // The !! relies on hasData() having been checked. The hash link is saved
                    // before the user confirms the alert.
                    viewModel.setBookmarkHashLink(it.data!!.hashLink, this@ScannerActivity)
                    prog?.dismiss()
                    alert(getString(R.string.message_alert_bookmark_successfullyloaded)) {
                        title =getString(R.string.text_info_alert)
                        positiveButton(android.R.string.ok){
                            // The camera is stopped and this screen closed before BookmarkActivity
                            // starts, so going back from the bookmarks does not return to the
                            // scanner.
                            mScannerView.stopCamera()
                            onBackPressed()
                            val intent = Intent(ctx, BookmarkActivity::class.java)
                            startActivity(intent)
                        }
                    }.show()
                }
                it.isLoading() -> {
                    // prog keeps only the dialog created by the most recent loading emission.
                    prog = indeterminateProgressDialog(getString(R.string.message_indeterminateprogressdialog_isloading))
                }
                it.isError() -> {
                    prog?.dismiss()
                    alert(getString(R.string.message_alert_bookmark_errorbyloading)) {
                        title =getString(R.string.text_info_alert)
                        positiveButton(android.R.string.ok){
                            // The preview stopped at the scanned code; it reads the next one.
                            mScannerView.resumeCameraPreview(this@ScannerActivity)
                        }
                    }.show()
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    public override fun onResume() {
        super.onResume()
        // The handler is set again on every resume, before the camera starts, so decodes keep
        // reaching handleResult after the activity returns from the background.
        mScannerView.setResultHandler(this)
        mScannerView.startCamera()
    }

    public override fun onPause() {
        super.onPause()
        mScannerView.stopCamera()           // Stop camera on pause
    }

    override fun handleResult(rawResult: Result?) {

        // A null result resumes the preview after 2000 ms and shows a short snackbar. The snackbar
        // is anchored on the first child of the content frame, and the !! throws if that frame has
        // no child.
        if (rawResult == null) {
            // Resume camera
            Handler().postDelayed({ mScannerView.resumeCameraPreview(this@ScannerActivity) }, 2000)
            //Show Snack message "From false QR Code."
            val contentView = findViewById<View>(android.R.id.content)
            val rootView = contentView as? ViewGroup



            Snackbar.make(rootView?.getChildAt(0)!!, getString(R.string.text_snackbar_frongeqrcode), Snackbar.LENGTH_SHORT).show()
            return
        }


        var result = rawResult.text
        val start = result.lastIndexOf("=")
        // Example: "x?id=ab12" gives start 4 and the code "ab12". With no "=" at all, start is -1.
        // A trailing "=" makes start + 1 equal to the length, which passes this check and yields
        // an empty code.
        if (start == -1 || start + 1 > result.length) {
            // Resume camera
            Handler().postDelayed({ mScannerView.resumeCameraPreview(this@ScannerActivity) }, 2000)

            //Show Snack message "From false QR Code."

            val contentView = findViewById<View>(android.R.id.content)
            val rootView = contentView as? ViewGroup

            Snackbar.make(rootView?.getChildAt(0)!!, getString(R.string.text_snackbar_frongeqrcode), Snackbar.LENGTH_SHORT).show()

            return
        }
        result = result.substring(start + 1, result.length)
        // loadNewBookmark runs off the main thread, and its outcome arrives through the bookmark
        // LiveData observed in onCreate.
        doAsync {
            viewModel.loadNewBookmark(result)
        }
    }
    //endregion

    //region MenuItems

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The up arrow enabled in onCreate behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }


    }


    //endregion
}
