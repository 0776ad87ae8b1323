package com.example.easypasscard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp

// Renders one row holding up to two entries side by side.
class ItemContent(private val items: List<List<Entry>>,
                  private val clipboardManager: ClipboardManager) :
    @Composable LazyItemScope.(Int) -> Unit {
    // Compose calls an item's content as invoke(Object, Object, Object, Object), which the Compose
    // compiler leaves out of a class like this one; this hands such a call to the invoke below.
    fun invoke(scope: Any?, index: Any?, composer: Any?, changed: Any?): Any? = javaClass
        .getMethod("invoke", LazyItemScope::class.java, Int::class.java, Composer::class.java, Int::class.java)
        .invoke(this, scope, index, composer, changed)

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Each row list must hold at least one entry, since index zero is read unguarded; entries
        // past the second are never shown.
        val currentItemList = items[index]

        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top) {
            EntryRow(entry = currentItemList[0],
                Modifier.weight(weight = 1f),
                clipboardManager)

            // Always present, even when the row holds a single entry.
            Spacer(modifier = Modifier.width(8.dp))
            if (currentItemList.size > 1) {
                EntryRow(entry = currentItemList[1],
                    Modifier.weight(weight = 1f),
                    clipboardManager)
            } else {
                // Keeps a lone entry at half the row width instead of stretching it across.
                Spacer(modifier = Modifier.weight(weight = 1f))
            }

        }
        // Gives an 8dp vertical gap below each row.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
