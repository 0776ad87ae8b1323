/*
 * Wraps app content in MaterialTheme with Material 3 defaults, nothing customised.
 */
package com.example.easypasscard.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun EasyPassCardTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
