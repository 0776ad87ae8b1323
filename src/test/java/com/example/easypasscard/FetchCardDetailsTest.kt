/*
 * Calls fetchCardDetails directly, blocking on it, with bare Compose state holders and a plain
 * preferences file. It then checks the state left after a good card, a status-false answer and an
 * unreachable site. Every fetch must end with loading cleared and the id saved under card_id,
 * whatever the outcome.
 */
package com.example.easypasscard

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.example.easypasscard.stubs.DemoSite
import com.example.easypasscard.stubs.startStandIns
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FetchCardDetailsTest {
    /**
     * Because the site is started in a field, each test instance starts its own site and installs
     * the keystore provider.
     */
    private val site = startStandIns()
    private val preferences = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("caller", Context.MODE_PRIVATE)
    private val isLoading = mutableStateOf(false)
    private val details = mutableStateOf<List<Entry>?>(null)
    /**
     * This starts non-null, and isOffline starts true, so the tests can see fetchCardDetails reset
     * them.
     */
    private val errorMessage = mutableStateOf<String?>("old message")
    private val isOffline = mutableStateOf(true)

    @After
    fun stopSite() = site.shutdown()

    private fun fetch(id: String) = runBlocking {
        fetchCardDetails(ApplicationProvider.getApplicationContext(), preferences, id, isLoading, details,
            errorMessage, isOffline)
        assertFalse(isLoading.value)
        assertEquals(id, preferences.getString("card_id", null))
    }

    @Test
    fun statusTrueFillsTheDetails() {
        fetch(AppTest.ID)
        assertEquals(DemoSite.card(AppTest.ID).data, details.value)
        assertNull(errorMessage.value)
        assertFalse(isOffline.value)
    }

    @Test
    fun statusFalseGivesAnError() {
        // Stale details must be dropped, not kept, when the site answers status false.
        details.value = listOf(Entry("A", "stale"))
        fetch("not-a-card")
        assertEquals("Unable to fetch card details", errorMessage.value)
        assertNull(details.value)
    }

    @Test
    fun unreachableSiteFallsBackToTheCache() {
        fetch(AppTest.ID)
        // The first fetch filled the cache, so with the site down the same id comes from it, while
        // OTHER_ID, never fetched, finds nothing.
        site.shutdown()
        fetch(AppTest.ID)
        assertEquals(DemoSite.card(AppTest.ID).data, details.value)
        assertEquals("Showing cached data", errorMessage.value)
        assertTrue(isOffline.value)
        fetch(AppTest.OTHER_ID)
        assertEquals("No cached data available", errorMessage.value)
        assertNull(details.value)
    }
}
