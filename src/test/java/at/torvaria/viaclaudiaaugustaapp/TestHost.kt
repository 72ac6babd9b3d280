package at.torvaria.viaclaudiaaugustaapp

import com.facebook.soloader.SoLoader
import org.robolectric.RuntimeEnvironment

/**
 * The host's part of a start: Robolectric creates the manifest's Application. A device gives the
 * app a folder of native libraries, which Fresco's SoLoader reads; Robolectric gives none, so
 * SoLoader runs in its test mode. Test classes that use this are marked @LazyApplication(ON), so
 * that nothing creates the Application before.
 */
object TestHost {
    fun application(): ContwiseApplication {
        SoLoader.setInTestMode()
        return RuntimeEnvironment.getApplication() as ContwiseApplication
    }
}
