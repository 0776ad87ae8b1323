package com.example.easypasscard

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.height
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import coil.Coil
import com.example.easypasscard.stubs.DemoSite
import com.example.easypasscard.stubs.startStandIns
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var site: MockWebServer
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val card = DemoSite.card(ID).data

    @Before
    fun startSite() {
        // Must run before any launch: the encrypted preferences need the keystore provider, and
        // the app's HTTPS requests need the proxy settings this sets.
        site = startStandIns()
    }

    @After
    fun stopSite() = site.shutdown()

    // In touch mode, as after a tap on the launcher: outside it the id field takes focus by itself
    // and its cursor blinks for ever, so the test clock never gets idle.
    private fun launch(): ActivityController<MainActivity> {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun relaunch(first: ActivityController<MainActivity>) {
        // The first activity is destroyed before the second starts, so the new one can only know
        // the agreement or card from what was saved.
        first.pause().stop().destroy()
        launch()
    }

    private fun launchAndAgree() = launch().also {
        // The terms screen must have exactly one toggleable node for onNode to pass, and the
        // button stays disabled until it is set.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Agree and Continue").performClick()
    }

    private fun type(id: String) = compose.onNode(hasSetTextAction()).performTextReplacement(id)

    private fun load(id: String) {
        type(id)
        compose.onNodeWithText("Load Card").performClick()
    }

    /**
     * Matches by substring and throws after ten seconds if the text never appears, which fails the
     * test.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Paths the site has been asked for since the last call. */
    private fun requestedPaths() = generateSequence { site.takeRequest(200, TimeUnit.MILLISECONDS) }
        .mapNotNull { it.requestUrl?.encodedPath }.toList()

    @Test
    fun launchOpensEncryptedPreferencesAndShowsTerms() {
        launch()
        compose.onNodeWithText("Terms and Conditions").assertExists()
        // EncryptedSharedPreferences keeps its Tink keysets under keys with this prefix in the
        // same file, so finding one shows the file was opened encrypted.
        val stored = context.getSharedPreferences("EasyPassPrefs", Context.MODE_PRIVATE).all.keys
        assertTrue(stored.any { it.startsWith("__androidx_security_crypto_encrypted_prefs") })
    }

    @Test
    fun agreeingShowsMainScreenAndIsKeptForNextLaunch() {
        val first = launch()
        compose.onNodeWithText("Agree and Continue").assertIsNotEnabled()
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Agree and Continue").assertIsEnabled().performClick()
        compose.onNodeWithText("Load Card").assertExists()
        relaunch(first)
        compose.onNodeWithText("Load Card").assertExists()
        compose.onNodeWithText("Terms and Conditions").assertDoesNotExist()
    }

    @Test
    fun loadCardShowsTheSiteCardTwoEntriesARow() {
        launchAndAgree()
        load(ID)
        waitFor(card[0].password)
        compose.onNodeWithText("Card Details").assertExists()
        // A shared top and a larger left mean that the first two entries sit side by side in one
        // row.
        val (a, b) = card.take(2).map { compose.onNodeWithText(it.password).getBoundsInRoot() }
        assertEquals(a.top, b.top)
        assertTrue(b.left > a.left)
        assertTrue("/app-generator.php" in requestedPaths())
    }

    @Test
    fun loadCardErrors() {
        launchAndAgree()
        compose.onNodeWithText("Load Card").performClick()
        compose.onNodeWithText("No EasyPassCard ID entered", substring = true).assertExists()
        // An eight-character id is refused locally, and the check below shows that no card request
        // went out.
        load("TOOSHORT")
        compose.onNodeWithText("Invalid key ID", substring = true).assertExists()
        assertTrue("/app-generator.php" !in requestedPaths())
        // With the site gone and nothing loaded yet in this test, loading ID has to end in the
        // load error.
        site.shutdown()
        load(ID)
        waitFor("Unable to load card data")
    }

    @Test
    fun relaunchShowsTheCachedCardOffline() {
        val first = launchAndAgree()
        load(ID)
        waitFor(card[0].password)
        // Drains the first launch's requests, so the check after relaunch sees only what the new
        // activity asked for.
        requestedPaths()
        relaunch(first)
        compose.onNodeWithText("Card Details (Offline)").assertExists()
        compose.onNodeWithText(card[0].password).assertExists()
        assertTrue("/app-generator.php" !in requestedPaths())
        // The id is only typed, not loaded: the cache lookup for a new id happens as the field
        // changes.
        type(OTHER_ID)
        compose.onNodeWithText("No cached data available for ID: $OTHER_ID", substring = true).assertExists()
    }

    @Test
    fun clickingAnEntryCopiesItsPassword() {
        launchAndAgree()
        load(ID)
        waitFor(card[0].password)
        compose.onNodeWithText(card[0].password).performClick()
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertEquals(card[0].password, clip.toString())
    }

    @Test
    fun logoIsFetchedAndDrawn() {
        // Coil's image loader is a process-wide singleton; a fresh one has no logo in memory yet.
        Coil.reset()
        launchAndAgree()
        compose.waitUntil(10_000) {
            // Without the image only the padding (top 16dp, bottom 24dp) is left.
            compose.onNodeWithContentDescription("EasyPassCard Logo").getBoundsInRoot().height > 40.dp
        }
        assertTrue("/logo.png" in requestedPaths())
    }

    companion object {
        const val ID = "Ab3De6Gh9Jk2Mn5Pq8St1"
        const val OTHER_ID = "Zz9Yy8Xx7Ww6Vv5Uu4Tt3"
    }
}
