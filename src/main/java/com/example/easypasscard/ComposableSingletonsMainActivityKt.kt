package com.example.easypasscard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.easypasscard.ui.theme.EasyPassCardTheme

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsMainActivityKt {
    internal var lambda1: @Composable () -> Unit =
        {
            AppContent()
        }

    /**
     * Same tree MainActivity sets up: AppContent inside EasyPassCardTheme, with lambda1 as its
     * content.
     */
    internal var lambda2: @Composable () -> Unit =
        {
            EasyPassCardTheme(content = lambda1)
        }

    internal var lambda3: @Composable () -> Unit =
        {
            Text(text = "Enter your EasyPassCard ID")
        }

    /**
     * RowScope receiver, so this fits only content slots that are scoped to a Row.
     */
    internal var lambda4: @Composable RowScope.() -> Unit =
        {
            Text(text = "Agree")
        }
}
