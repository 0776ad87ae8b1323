/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.example.easypasscard

object DefaultContentType : (Any?) -> Any? {
    override fun invoke(value: Any?) = null
}
