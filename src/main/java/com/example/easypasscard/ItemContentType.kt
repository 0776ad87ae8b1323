/*
 * Adapts a content-type function on entries into one on indices into a fixed entry list.
 */
package com.example.easypasscard

class ItemContentType(private val contentType: (Entry) -> Any?, private val items: List<Entry>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
