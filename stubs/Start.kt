// The app's start under Robolectric, its host: brings up the stand-ins, launches the real
// MainActivity through its lifecycle and prints the text on screen (the Compose semantics tree).
// Run with: mvn test -Pstart
package com.example.easypasscard.stubs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.example.easypasscard.MainActivity
import okhttp3.mockwebserver.MockWebServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Installs the keystore stand-in and starts the site's; close the returned server when done. */
fun startStandIns(): MockWebServer {
    AndroidKeyStoreStandIn.install()
    return DemoSite.start()
}

@RunWith(RobolectricTestRunner::class)
class Start {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        startStandIns().use {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            compose.waitForIdle()
            println(compose.onRoot().printToString(Int.MAX_VALUE))
        }
    }
}
