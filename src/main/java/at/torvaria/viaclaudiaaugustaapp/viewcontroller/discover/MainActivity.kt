/*
 * Runs the app's main discovery screen: a navigation drawer and toolbar, plus a two-tab pager
 * holding the discover and highlight fragments. On first creation it starts background loading in
 * the view model, shows progress and error dialogs from the bookmark loading state, and ties the
 * drawer's beacon switch to the application's beacon service. A start-up video screen is opened
 * only while the preview flag is unset. Drawer taps go through one handler that opens the
 * bookmark, map, privacy and about screens. Bookmark codes are typed into a dialog, loaded on a
 * background thread and reported through bookmarkAlertHandler. Permission results either start
 * geofencing or open the scanner.
 */
package at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import at.torvaria.baselibrary.dao.model.Bookmark
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.baselibrary.util.hasCameraPermission
import at.torvaria.baselibrary.util.hasFineLocationPermission
import at.torvaria.baselibrary.util.requestFineLocationPermission
import at.torvaria.baselibrary.util.requestUseCameraPermission
import at.torvaria.baselibrary.util.PermissionUtils
import at.torvaria.viaclaudiaaugustaapp.ContwiseApplication
import at.torvaria.viaclaudiaaugustaapp.R
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import at.torvaria.viaclaudiaaugustaapp.extenstion.getIsPreviewSkipped
import at.torvaria.viaclaudiaaugustaapp.extenstion.setIsPreviewSkipped
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.bookmark.BookmarkActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.map.MapActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.setting.HtmlViewActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.setting.ScannerActivity

import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import mu.KLogger
import mu.KotlinLogging

import org.jetbrains.anko.alert
import org.jetbrains.anko.browse
import org.jetbrains.anko.customView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.editText
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.uiThread

/**
 * Both listener interfaces declare onNavigationItemSelected(MenuItem): Boolean, so the single
 * override below serves both; only the drawer is registered as a listener here.
 */
class MainActivity : KodeinAppCompatActivity(),
        BottomNavigationView.OnNavigationItemSelectedListener,
        NavigationView.OnNavigationItemSelectedListener {

    private var navigationView: NavigationView? = null
    /**
     * Not kept in the saved instance state, so a recreated activity starts at false and may ask
     * again if location is still denied.
     */
    private var locationPermissionRequested = false
    private lateinit var pref: SharedPreferences
    private lateinit var toolbar: Toolbar
    /**
     * These lazy lookups must first be read after setContentView in onCreate, because lazy keeps
     * the first result, including a null one.
     */
    private val drawer_layout by lazy { findViewById<DrawerLayout>(R.id.drawer_layout) }
    private val nav_view by lazy { findViewById<NavigationView>(R.id.nav_view) }
    private val htab_viewpager by lazy { findViewById<ViewPager>(R.id.htab_viewpager) }
    private val htab_tabs by lazy { findViewById<TabLayout>(R.id.htab_tabs) }

    val logger: KLogger = KotlinLogging.logger {}

    /**
     * Kodein supplies the view model bound to this activity, seen as a FragmentActivity.
     */
    internal val viewModel: DiscoverViewModel by with(this as FragmentActivity).instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        toolbar = findViewById(R.id.htab_toolbar)
        setSupportActionBar(toolbar)
        val context = this
        pref = PreferenceManager.getDefaultSharedPreferences(context)
        // The toggle links the drawer to the toolbar's navigation icon; syncState makes the icon
        // match whether the drawer is open at creation time.
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)
        // The adapter must be set before setupWithViewPager, since the tabs are built from the
        // adapter's pages and titles.
        setupViewPager(htab_viewpager)
        htab_tabs.setupWithViewPager(htab_viewpager)
        htab_tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })

        // Only on a fresh start, not on recreation from saved state, so loading is not repeated on
        // recreation; doAsync keeps this work off the main thread. Geofences start here only if
        // location is already granted; otherwise onRequestPermissionsResult starts them once it is
        // granted.
        if (savedInstanceState == null) {
            doAsync {
                viewModel.loadCategoryAndHiglightResource()
                if (hasFineLocationPermission()) viewModel.initGeofences()
                viewModel.loadInitialData(this@MainActivity.applicationContext)
            }
        }

        // Kept outside the observer so that a later data or error value can close the dialog that
        // an earlier loading value opened.
        var prog: ProgressDialog? = null
        // States are tested in the order data, loading, error, so a value that has data counts as
        // finished even if it also reports loading.
        observeIfNotNull(viewModel.bookmark) { data: NetworkBoundData<Bookmark> ->
            if (data.hasData()) {
                prog?.dismiss()
            } else if (data.isLoading()) {
                prog = indeterminateProgressDialog(getString(R.string.message_indeterminateprogressdialog_isloading))
            } else if (data.isError()) {
                prog?.dismiss()
                // The alert only informs; its OK button just closes it.
                alert(getString(R.string.message_alert_bookmark_errorbyloading)) {
                    title = getString(R.string.text_info_alert)
                    positiveButton(android.R.string.ok) {
                    }
                }.show()
            }
        }

        // Casting assumes the application object is a ContwiseApplication; any other type throws
        // ClassCastException here.
        val beaconService = (applicationContext as ContwiseApplication).beaconService

        nav_view.apply {
            menu.findItem(R.id.nav_item_beacon_switch)
                    .actionView
                    .findViewById<Switch>(R.id.beacon_switch)
                    .apply {
                        // The switch starts from the state the view model stored, not from whether
                        // monitoring is running right now.
                        isChecked = viewModel.getBeaconSwitchChecked(context)

                        // Turning it on needs both the Bluetooth and network checks to pass. If
                        // either fails, the stored state and the switch go back to false. Setting
                        // isChecked to false fires this listener again with false, so the off
                        // branch also runs: monitoring stops and the stop toast is shown.
                        setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                if (beaconService.verifyBluetooth(context) && beaconService.verifyNetworkConnection(context)) {
                                    beaconService.startMonitoring()
                                    viewModel.setBeaconSwitchChecked(context, true)
                                    beaconService.makeToast(getString(R.string.start_scanning))
                                } else {
                                    viewModel.setBeaconSwitchChecked(context, false)
                                    this@MainActivity.findViewById<Switch>(R.id.beacon_switch).isChecked = false
                                }
                            } else {
                                beaconService.stopMonitoring()
                                viewModel.setBeaconSwitchChecked(context, false)
                                beaconService.makeToast(getString(R.string.stop_scanning))
                            }
                        }
                    }
        }

        // The video is opened at most once, as long as the flag written through the editor is
        // kept. Later launches skip it.
        if (!pref.getIsPreviewSkipped()) {
            startActivity(Intent(context, YouTubeActivity::class.java))
            pref.edit().setIsPreviewSkipped(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // The request is made once per screen, so closing its dialog, which resumes the activity,
        // does not ask again.
        if (!hasFineLocationPermission() && !locationPermissionRequested) {
            locationPermissionRequested = true
            requestFineLocationPermission()
        }
    }

    /**
     * Pages appear in the order they are added: discover is tab 0 and highlight is tab 1.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFrag(DiscoverFragment.newInstance(), getString(R.string.title_tab_discover))
        adapter.addFrag(HighlightFragment.newInstance(), getString(R.string.tile_tab_highlight))
        viewPager.adapter = adapter
    }

    /**
     * Returning true lets the drawer mark the item as selected; returning false leaves the
     * selection as it was. The add-bookmark item, the map item without permission and unknown ids
     * return false.
     */
    @SuppressLint("MissingPermission")
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        with(item) {
            when (this.itemId) {
                R.id.nav_item_bookmark -> {
                    // A null hash link means no bookmark has been saved yet, so the user is asked
                    // for a code instead of being taken to the bookmark screen.
                    if (viewModel.getBookmarkHashLink(this@MainActivity) == null) {
                        alert(getString(R.string.message_by_alert_new_bookmark), getString(R.string.title_by_alert_new_bookmark)) {
                            var codeInput: EditText? = null

                            customView {
                                codeInput = editText()
                            }
                            // The input is trimmed, so a code of only blanks counts as empty and
                            // shows a snackbar on the first child of the content view. A non-empty
                            // code is loaded on a background thread, and the result is handled on
                            // the UI thread.
                            positiveButton(android.R.string.ok, { _ ->
                                codeInput!!.text.toString().trim().let { code ->
                                    if (code == "") {
                                        // HANDLE ERROR NO QR CODE
                                        val view: View? = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                                        Snackbar.make(view!!, getString(R.string.error_by_snackbar_new_bookmark), Snackbar.LENGTH_SHORT).show()
                                    } else {
                                        doAsync {
                                            val res = viewModel.loadNewBookmark(code)
                                            uiThread {
                                                // HANDLE RESULT OF LOADING NEW QR CODE
                                                bookmarkAlertHandler(res)
                                            }
                                        }
                                    }
                                }
                            })
                            negativeButton(android.R.string.cancel, { _ ->

                            })
                            // With camera access the scanner opens at once. Without it, permission
                            // is requested, and onRequestPermissionsResult opens the scanner after
                            // it is granted.
                            neutralPressed(getString(R.string.button_text_about_qr_code_by_alert_new_bookmark), {
                                if (!hasCameraPermission()) {
                                    requestUseCameraPermission()
                                } else {
                                    startActivity(Intent(this@MainActivity, ScannerActivity::class.java))
                                }
                            })
                        }.show()
                    } else {
                        startActivity(Intent(this@MainActivity, BookmarkActivity::class.java))
                    }
                }
                // Same dialog as the bookmark item, but it is shown even when a bookmark already
                // exists, and an empty code shows a different message.
                R.id.nav_item_add_bookmark -> {
                    alert(getString(R.string.message_by_alert_new_bookmark), getString(R.string.title_by_alert_new_bookmark)) {
                        var codeInput: EditText? = null

                        customView {
                            codeInput = editText()
                        }
                        positiveButton(android.R.string.ok, { _ ->
                            codeInput!!.text.toString().trim().let { code ->
                                if (code == "") {
                                    // HANDLE ERROR NO QR CODE
                                    val view: View? = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                                    Snackbar.make(view!!, getString(R.string.error_by_snackbar_isempty_new_bookmark), Snackbar.LENGTH_SHORT).show()
                                } else {
                                    doAsync {
                                        val res = viewModel.loadNewBookmark(code)
                                        uiThread {
                                            // HANDLE RESULT OF LOADING NEW QR CODE
                                            bookmarkAlertHandler(res)
                                        }
                                    }
                                }
                            }
                        })
                        negativeButton(android.R.string.cancel, { _ ->

                        })
                        neutralPressed(getString(R.string.button_text_about_qr_code_by_alert_new_bookmark), {
                            if (!hasCameraPermission()) {
                                requestUseCameraPermission()
                            } else {
                                startActivity(Intent(this@MainActivity, ScannerActivity::class.java))
                            }
                        })
                    }.show()
                    return false
                }
                // Without read-phone-state permission, the request is made and nothing else
                // happens. onRequestPermissionsResult has no branch for this code, so the map
                // opens only on a later tap once the permission is granted.
                R.id.nav_item_map -> {
                    val context = this@MainActivity
                    if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
                        PermissionUtils.requestReadPhoneStatePermission(this@MainActivity)
                        return false
                    } else {
                        startActivity(Intent(context, MapActivity::class.java))
                    }
                }
                // The settings item only closes the drawer and opens no screen.
                R.id.nav_item_settings -> {
                    drawer_layout.closeDrawer(Gravity.LEFT)
                }
                R.id.nav_item_data_privacy_statement -> {
                    // Opens the privacy statement document in an external browser.
                    browse("https://app-maker.example/uploads/Datenschutzerklaerung.pdf")
                }
                R.id.nav_item_impressum -> {
                    val intent = Intent(this@MainActivity, HtmlViewActivity::class.java)
                    // The about text from the view model goes to HtmlViewActivity under the key
                    // IntentParameters.HtmlContent.name.
                    intent.putExtra(IntentParameters.HtmlContent.name, viewModel.aboutUs)
                    startActivity(intent)
                }
                else -> {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Only granted fine location and camera requests are handled here. Anything else is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result is checked. An empty array gives null, which is not
        // PERMISSION_GRANTED, so the method returns.
        if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) return
        if (requestCode == PermissionUtils.PermissionRequestCode.FINE_LOCATION.code)
            // Geofences are set up off the main thread, the same way as at start-up.
            doAsync {
                viewModel.initGeofences()
            }
        else if (requestCode == PermissionUtils.PermissionRequestCode.CAMERA.code) {
            startActivity(Intent(this, ScannerActivity::class.java))
        }
    }

    /**
     * Acts only when the result carries data. It stores the bookmark's hash link, so the bookmark
     * drawer item opens BookmarkActivity from then on, and shows a success alert. A result without
     * data shows nothing.
     */
    fun bookmarkAlertHandler(value: NetworkBoundData<Bookmark>) {
        value.data?.also { bookmark ->
            viewModel.setBookmarkHashLink(bookmark.hashLink, this)
            alert(getString(R.string.message_alert_bookmark_successfullyloaded)) {
                title = getString(R.string.text_info_alert)
                positiveButton(android.R.string.ok) {
                    // ctx is the alert builder's context. Confirming the success alert opens the
                    // bookmark screen.
                    startActivity(Intent(ctx, BookmarkActivity::class.java))
                }
            }.show()
        }
    }
}
