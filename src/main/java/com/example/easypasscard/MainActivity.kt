package com.example.easypasscard

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.easypasscard.ui.theme.EasyPassCardTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme wraps AppContent so everything it draws picks up EasyPassCardTheme styling.
        setContent {
            EasyPassCardTheme {
                AppContent()
            }
        }
    }
}
