/*
 * Holds composable lambdas in mutable object fields: the app root, the same root wrapped in the
 * app theme, and two fixed label texts.
 */
package com.example.easypasscard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.easypasscard.ui.theme.EasyPassCardTheme

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsMainActivityKt {
    /**
     * Because these are var fields and themedAppContent reads appContent each time it runs,
     * replacing appContent also changes what the themed version draws.
     */
    internal var appContent: @Composable () -> Unit =
        {
            AppContent()
        }

    /**
     * Same tree MainActivity sets up: AppContent inside EasyPassCardTheme, with appContent as its
     * content.
     */
    internal var themedAppContent: @Composable () -> Unit =
        {
            EasyPassCardTheme(content = appContent)
        }

    internal var cardIdLabel: @Composable () -> Unit =
        {
            Text(text = "Enter your EasyPassCard ID")
        }

    /**
     * The RowScope receiver lets this fill a Button content slot.
     */
    internal var agreeButtonLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = "Agree")
        }
}
