/*
 * Runs the app once for a person to look at rather than to check: it makes no assertions, only
 * prints and saves.
 */
package at.torvaria.viaclaudiaaugustaapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import at.torvaria.viaclaudiaaugustaapp.viewcontroller.discover.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stubserver.ContentServer

/**
 * The README's start command: the host's part of starting the app. The content stand-in of
 * stubs/server answers on this machine, Robolectric creates the manifest's Application,
 * MainActivity is launched and given time to finish its work, then the visible texts of the
 * screen are printed and the screen is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        val server = ContentServer().start()
        TestHost.application()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Forty rounds advance the main looper by 4 seconds in total and sleep about 2 seconds of
        // real time, so background threads can post their results.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }

        val root = activity.window.decorView
        println("=== ${activity.javaClass.simpleName} shows:")
        TestHost.visibleTexts(root).forEach { println("  $it") }

        // Bitmap.createBitmap throws for a width or height of 0, so a view that was never laid out
        // still gets a 1 by 1 image.
        val screen = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        // File.outputStream throws if the target folder does not exist.
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screen saved as target/screen.png")
        server.stop()
    }
}
