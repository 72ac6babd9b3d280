/*
 * Checks the app's bookmark flows under Robolectric against the server provided by
 * WithContentServer. Covered are entering a code from the navigation drawer, the code dialog's
 * camera button, the bookmark list, and the QR scanner. Real activities are started and dialogs
 * are driven through their buttons. TestHost.waitFor polls until an asynchronous load has shown
 * its text, and stored hash links are read back from preferences. Started activities come from the
 * application's shadow queue, so each nextStarted call sees only activities started since the
 * previous read.
 */
package at.torvaria.viaclaudiaaugustaapp

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.extenstion.getBookmarkHashLink
import at.torvaria.baselibrary.extenstion.setBookmarkHashLink
import at.torvaria.baselibrary.util.PermissionUtils
import at.torvaria.viaclaudiaaugustaapp.dao.util.IntentParameters
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.bookmark.BookmarkActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.MainActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.ResourceContentActivity
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.setting.ScannerActivity
import com.google.android.material.navigation.NavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowAlertDialog

/** Bookmarks by code, the bookmark list and the QR scanner (J5, J6, J7) against the content stand-in. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class BookmarkTest : WithContentServer() {

    /**
     * Takes started intents off the queue until one has a component and returns its class name, or
     * null when the queue is empty. Earlier intents without a component are dropped, and later
     * ones stay queued.
     */
    private fun nextStarted(): String? = generateSequence { shadowOf(TestHost.application()).nextStartedActivity }
        .mapNotNull { it.component?.className }.firstOrNull()

    /**
     * The most recently shown dialog, or null if none has been shown.
     */
    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    private fun AlertDialog.texts() = TestHost.visibleTexts(window!!.decorView)

    /** A dialog button's click reaches its listener through the main thread. */
    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        TestHost.waitFor { true }
    }

    /**
     * The activity started while MainActivity is set up is taken off the queue, so it cannot
     * satisfy a later check.
     */
    private fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { nextStarted() }

    /**
     * Opens the code dialog from the drawer item, types the code into the dialog's first EditText,
     * and confirms.
     */
    private fun enterCode(main: MainActivity, item: Int, code: String) {
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
        val dialog = latestDialog()!!
        findEditText(dialog.window!!.decorView)!!.setText(code)
        dialog.click(DialogInterface.BUTTON_POSITIVE)
    }

    /**
     * Depth-first search for the first EditText in the view tree.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun aCodeLoadsTheBookmarkStoresItsHashLinkAndOpensTheList() {
        val main = startMain()
        // A blank code is rejected with a hint, and nothing is stored.
        enterCode(main, R.id.nav_item_bookmark, "  ")
        assertTrue(TestHost.waitFor { "Please enter a code." in TestHost.visibleTexts(main.window.decorView) })
        assertNull(preferences.getBookmarkHashLink())

        // A known code loads and is stored exactly as typed. Confirming the success dialog then
        // opens the bookmark list.
        enterCode(main, R.id.nav_item_add_bookmark, "VCA-2024")
        assertTrue(TestHost.waitFor { latestDialog()?.texts()?.contains("The bookmark is loaded.") == true })
        assertEquals("VCA-2024", preferences.getBookmarkHashLink())
        latestDialog()!!.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(BookmarkActivity::class.java.name, nextStarted())

        // With a hash link stored, the bookmark item opens the list directly instead of asking for
        // a code as it did above.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_item_bookmark))
        assertEquals(BookmarkActivity::class.java.name, nextStarted())
    }

    @Test
    fun anUnknownCodeEndsInTheErrorDialogAndTheQrButtonAsksForTheCamera() {
        val main = startMain()
        // An unknown code ends in the error dialog and leaves no hash link behind.
        enterCode(main, R.id.nav_item_add_bookmark, "nothing")
        assertTrue(TestHost.waitFor { latestDialog()?.texts()?.contains("The bookmark could not be loaded.") == true })
        assertNull(preferences.getBookmarkHashLink())

        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_item_add_bookmark))
        // The code dialog's neutral button asks for the camera permission.
        latestDialog()!!.click(DialogInterface.BUTTON_NEUTRAL)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // A denied result, -1, starts nothing, whether it arrives in MainActivity or in
        // BookmarkActivity.
        main.onRequestPermissionsResult(PermissionUtils.PermissionRequestCode.CAMERA.code, request.requestedPermissions, intArrayOf(-1))
        Robolectric.buildActivity(BookmarkActivity::class.java).setup().get()
            .onRequestPermissionsResult(PermissionUtils.PermissionRequestCode.CAMERA.code, request.requestedPermissions, intArrayOf(-1))
        assertNull(nextStarted())
        // With the permission granted and a result of 0, MainActivity opens the scanner.
        shadowOf(TestHost.application()).grantPermissions(Manifest.permission.CAMERA)
        main.onRequestPermissionsResult(PermissionUtils.PermissionRequestCode.CAMERA.code, request.requestedPermissions, intArrayOf(0))
        assertEquals(ScannerActivity::class.java.name, nextStarted())
    }

    @Test
    fun theListShowsTargetCityWatchListAndLinkedResourcesAndOpensTheirContent() {
        // A hash link stored beforehand makes the list load as soon as it is created.
        preferences.edit().setBookmarkHashLink("VCA-2024")
        val list = Robolectric.buildActivity(BookmarkActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until both a linked resource and the last expected row are shown.
        assertTrue(TestHost.waitFor { "Roman milestone" in TestHost.visibleTexts(rows) && "Inn at the pass" in TestHost.visibleTexts(rows) })
        val shown = TestHost.visibleTexts(rows)
        listOf("Start of the route", "Fern pass", "Roman bridge", "Roman milestone", "Inn at the pass").forEach { assertTrue("$it in $shown", it in shown) }
        // The expected order: "Roman bridge" is listed before "Roman milestone".
        assertTrue(shown.indexOf("Roman bridge") < shown.indexOf("Roman milestone"))

        // The row is picked by its visible text and clicked to open its content.
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { "Roman bridge" in TestHost.visibleTexts(it) }
        row.performClick()
        // Skips started intents without a component until the content activity appears.
        val content = generateSequence { shadowOf(TestHost.application()).nextStartedActivity }.first { it.component != null }
        assertEquals(ResourceContentActivity::class.java.name, content.component!!.className)
        // The resource id travels as a long extra; -1 is only the default returned when it is
        // absent.
        assertEquals(101L, content.getLongExtra(IntentParameters.ResId.name, -1))
    }

    @Test
    fun aBookmarkThatDoesNotLoadAsksForNoFollowUps() {
        // The bookmark stored for another code is not taken for this one.
        preferences.edit().setBookmarkHashLink("VCA-2024")
        val list = Robolectric.buildActivity(BookmarkActivity::class.java).setup().get()
        // The known code loads first, so a successful bookmark is in place before the failing one.
        assertTrue(TestHost.waitFor { "Inn at the pass" in TestHost.visibleTexts(list.findViewById(R.id.recycler_view)) })
        // An always-false wait runs for its full length, giving follow-up requests time to finish
        // before the count is taken.
        TestHost.waitFor(1) { false }
        // Only requests made after this count are examined.
        val before = server.requests.size

        preferences.edit().setBookmarkHashLink("nothing")
        Robolectric.buildActivity(BookmarkActivity::class.java).setup()
        // The unknown code is requested from the server.
        assertTrue(TestHost.waitFor { server.requests.drop(before).any { "LoadBookmark" in it } })
        TestHost.waitFor(1) { false }
        // No resources are requested for the failed code, so the earlier bookmark is not reused
        // for it.
        assertTrue(server.requests.drop(before).none { "LoadResourcesByIds" in it })
    }

    @Test
    fun aScannedCodeIsTheTextAfterTheLastEqualsSign() {
        // The scanner is created with the camera permission already granted.
        shadowOf(TestHost.application()).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java).setup().get()
        // A result with no equals sign is rejected as not a bookmark, and nothing is stored.
        scanner.handleResult(Result("https://example.org/bookmark", null, null, BarcodeFormat.QR_CODE))
        // Idling 500 ms of looper time lets the rejection message appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertTrue("This QR code is not a bookmark." in TestHost.visibleTexts(scanner.window.decorView))
        assertNull(preferences.getBookmarkHashLink())

        // Only the text after the last equals sign is taken as the code, so the earlier parameter
        // is ignored.
        scanner.handleResult(Result("https://example.org/app?a=1&bookmark=VCA-2024", null, null, BarcodeFormat.QR_CODE))
        assertTrue(TestHost.waitFor { latestDialog()?.texts()?.contains("The bookmark is loaded.") == true })
        assertEquals("VCA-2024", preferences.getBookmarkHashLink())
        // Confirming the success dialog opens the bookmark list, as it does after a typed code.
        latestDialog()!!.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(BookmarkActivity::class.java.name, nextStarted())
    }
}
