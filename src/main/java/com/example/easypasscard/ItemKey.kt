/*
 * Turns a key function on entries into one on indices into items.
 */
package com.example.easypasscard

class ItemKey(private val key: (Entry) -> Any, private val items: List<Entry>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
