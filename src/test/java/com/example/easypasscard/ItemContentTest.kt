/*
 * Checks the index-to-value helpers that feed LazyColumn items, first as plain functions and then
 * laid out in a real composition of two-entry rows.
 */
package com.example.easypasscard

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.width
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemContentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun rowPartsDriveALazyColumn() {
        val entries = listOf(Entry("A", "pa"), Entry("B", "pb"), Entry("C", "pc"))
        // Three entries make the rows [A, B] and [C], so firsts is [A, C].
        val rows = entries.chunked(2)
        val firsts = rows.map { it[0] }
        // The key for index 1 is taken from firsts[1], which is C.
        assertEquals("C", ItemKey({ it.letter }, firsts)(1))
        assertEquals("pc", ItemContentType({ it.password }, entries)(2))
        // The default content type gives null for this entry.
        assertNull(DefaultContentType(entries[0]))

        // A plain ComponentActivity is enough, as the content is set on it directly.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity.get().setContent {
            val clipboard = LocalClipboardManager.current
            LazyColumn {
                // There is one item per row, keyed by the letter of its first entry.
                items(rows.size, ItemKey({ it.letter }, firsts), ItemContentType(DefaultContentType, firsts),
                    ItemContent(rows, clipboard))
            }
        }
        entries.forEach { compose.onNodeWithText(it.letter).assertExists() }
        val (a, b, c) = entries.map { compose.onNodeWithText(it.password).getBoundsInRoot() }
        // A and B share a row.
        assertEquals(a.top, b.top)
        // The lone entry keeps half the row, like the entries of a full one.
        assertEquals(a.width, c.width)
    }
}
