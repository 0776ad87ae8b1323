/*
 * Shows a terms screen until the user accepts it once, then lets the user enter a card ID, fetch
 * its entries from a web service or read them from a local cache, and view them as a two-column
 * grid where tapping a cell copies its password. AppContent opens one encrypted preferences store
 * and passes it down. MainScreen owns the UI state and hands callbacks to fetchData and
 * loadCachedData, which parse JSON into ApiResponse and report back. The store links the steps:
 * card_id is written on every edit and read at start, and fetchData writes cached_data and
 * cached_id, which loadCachedData reads.
 */
package com.example.easypasscard

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import coil.compose.AsyncImage
import com.example.easypasscard.ui.theme.EasyPassCardTheme
import com.google.gson.Gson
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContent replaces the activity's view tree; AppContent then decides which screen
        // appears.
        setContent {
            EasyPassCardTheme {
                AppContent()
            }
        }
    }
}


@Composable
fun AppContent() {
    val context = LocalContext.current
    // Remembered so the master key and encrypted store are built once per composition, not on each
    // recomposition; both screens then read and write this one store.
    val sharedPreferences = remember {
        try {
            // MasterKey keeps this AES256_GCM key in the Android Keystore rather than in app
            // storage.
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            // Key names are encrypted deterministically with AES256_SIV so lookups by name still
            // work, while values use AES256_GCM.
            EncryptedSharedPreferences.create(
                context,
                "EasyPassPrefs",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // Any failure building the key or the store lands here; the block yields null and the
            // elvis return below ends AppContent, so nothing is drawn.
            e.printStackTrace()
            null
        }
    } ?: return

    // Read from the store only when first composed; after that the state, not the store, decides
    // which screen shows.
    var hasAgreedToTerms by remember { mutableStateOf(sharedPreferences.getBoolean("hasAgreedToTerms", false)) }

    if (hasAgreedToTerms) {
        MainScreen(sharedPreferences)
    } else {
        // Setting the state swaps to MainScreen on the next recomposition, and the stored flag
        // makes the choice last across launches.
        TermsAndConditionsScreen(onAgree = {
            hasAgreedToTerms = true
            sharedPreferences.edit().putBoolean("hasAgreedToTerms", true).apply()
        })
    }
}

@Composable
fun MainScreen(sharedPreferences: SharedPreferences) {
    val context = LocalContext.current
    // Starts from the ID last saved by saveEasyPassCardId, or an empty string when none is stored.
    var easyPassCardId by remember { mutableStateOf(sharedPreferences.getString("card_id", "") ?: "") }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Null means nothing to show; any list, even an empty one, shows the title and grid.
    var data by remember { mutableStateOf<List<Entry>?>(null) }
    // True when data came from the local cache rather than the network; only the section title
    // reads it.
    var isOffline by remember { mutableStateOf(false) }
    // While true, the load button is disabled and shows a spinner instead of its label.
    var isLoading by remember { mutableStateOf(false) }
    // Tied to this composable, so a running fetch is cancelled if MainScreen leaves the
    // composition.
    val coroutineScope = rememberCoroutineScope()

    val backgroundColor = Color(20, 195, 146, 255)

    // Whenever the card id changes and is not empty, try to load its data from the offline cache.
    LaunchedEffect(easyPassCardId) {
        // The effect is keyed on the raw field text, so it restarts on every edit; any non-empty
        // text that does not equal cached_id replaces errorMessage with the no-cache message, and
        // an empty field leaves all state untouched.
        if (easyPassCardId.isNotEmpty()) {
            isLoading = true  // Show spinner for the stored ID auto-load.
            // loadCachedData runs synchronously, so one of the two callbacks has already run and
            // cleared isLoading before the call returns.
            loadCachedData(
                sharedPreferences,
                easyPassCardId,
                { response ->
                    data = response.data
                    errorMessage = null
                    isOffline = true
                    isLoading = false
                },
                {
                    errorMessage = "No cached data available for ID: $easyPassCardId. Enter your card ID in the box above then click load card."
                    isLoading = false
                }
            )
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
    ) {
        // Logo and curved bottom shape
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, BottomCurvedShape) // Set the background color of the box
                .clip(BottomCurvedShape) // Clip the content to the custom shape
                .drawBehind {
                    // borderThickness is 5dp converted to pixels for the screen density, while the
                    // 50f offsets below are raw pixels.
                    val borderThickness = 5.dp.toPx()
                    val width = size.width
                    val height = size.height

                    // Draw the outer curved border (dark green)
                    val outerPath = Path().apply {
                        // The outer curve uses the same start, end and control point as the bottom
                        // edge of BottomCurvedShape, so the band lies along the white header's
                        // outline.
                        moveTo(0f, height - 50f)  // Start 50px above the bottom
                        quadraticBezierTo(
                            width / 2, height + 50f,  // Control point (curved shape dips below height)
                            width, height - 50f       // End 50px above the bottom
                        )
                        // The inner edge rises by borderThickness at the ends and twice that at
                        // the control point. With height 300 and a 10px thickness, the outer curve
                        // runs from y 250 through y 300 at the centre, the inner from y 240
                        // through y 285, so the band is 10px thick at the sides and 15px in the
                        // middle.
                        lineTo(width, height - 50f - borderThickness)
                        // Adjust the inner curve path slightly
                        quadraticBezierTo(
                            width / 2, height+50f - 2 * borderThickness,
                            0f, height - 50f - borderThickness
                        )
                        // Closing joins the inner curve's end back to the start, so the band is
                        // filled rather than stroked.
                        close()
                    }
                    // Drawn behind the Box content and inside the clip applied before it, so the
                    // logo paints over the band where the two overlap.
                    drawPath(
                        path = outerPath,
                        color = Color(0xFF108A67) // Dark green border color
                    )
                }
        )
        {
            // Fit keeps the whole image visible within the 200dp height cap, and the larger bottom
            // padding keeps it away from the curved edge.
            AsyncImage(
                model = "https://demo-site.example/logo.png",
                contentDescription = "EasyPassCard Logo", // Important for accessibility
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 200.dp)
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 24.dp),

                contentScale = ContentScale.Fit
            )
            }
        // Form area: the ID field, load button, error box and entry grid stack in that order.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
                // Each edit updates the state and stores the untrimmed text at once, so the last
                // typed value comes back on the next launch; trimming happens only in the button
                // handler.
                TextField(
                    value = easyPassCardId,
                    onValueChange = {
                        easyPassCardId = it
                        saveEasyPassCardId(sharedPreferences, it)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    textStyle = TextStyle(Color.Black),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        disabledTextColor = Color.Black,
                        errorTextColor = Color.Black,
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        disabledContainerColor = Color.White,
                        errorContainerColor = Color.White,
                        cursorColor = Color.Black,
                        focusedLabelColor = Color.Black,
                        unfocusedLabelColor = Color.Black,
                        disabledLabelColor = Color.Black,
                        errorLabelColor = Color.Black,
                    ),
                    label = {
                        Text("Enter your card ID here and click load card", color = Color.Black)
                    },
                    shape = RoundedCornerShape( 8.dp )
                )

                // This button remains enabled when not loading so the user can initiate a new load.
                Button(
                    onClick = {
                        val trimmedId = easyPassCardId.trim()
                        if (trimmedId.isNotBlank()) {
                            // Only an ID exactly 21 characters long after trimming is fetched; for
                            // example "  x  " trims to one character and gets the invalid-ID
                            // message, while blank input was already handled above.
                            if (trimmedId.length == 21) {
                                coroutineScope.launch {
                                    // Set inside the coroutine before the request; while it is
                                    // true the button is disabled.
                                    isLoading = true
                                    // On success the error is cleared and the data is marked as
                                    // online; on failure a message is set and the spinner is
                                    // cleared.
                                    fetchData(
                                        context,
                                        sharedPreferences,
                                        trimmedId,
                                        { response ->
                                            data = response.data
                                            errorMessage = null
                                            isOffline = false
                                            isLoading = false
                                        },
                                        {
                                            errorMessage = "Unable to load card data. Please check your connection and try again."
                                            isLoading = false
                                        }
                                    )
                                }
                            } else {
                                // No request is made; clearing data hides the grid so the message
                                // shows alone.
                                errorMessage = "Invalid key ID, please check your key ID and try again."
                                data = null  // Clear any stale data
                            }
                        } else {
                            errorMessage = "No EasyPassCard ID entered. Please visit demo-site.example and generate a card ID if you do not have one. If you do have one, enter it in the box above and click load card."
                            data = null    // Clear any stale data
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    enabled = !isLoading,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF121F3B), // Background color
                        contentColor = Color.White   // Text color
                    )
                ) {
                    // The spinner takes the label's place for as long as the button is disabled.
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = Color.White
                        )
                    } else {
                        Text("Load Card")
                    }
                }


                // Every success path sets errorMessage to null, so this box shows only after a
                // validation failure, a fetch failure or a cache miss.
                errorMessage?.let {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.White, shape = RoundedCornerShape(8.dp))
                                .border(1.dp, Color.Red, RoundedCornerShape(8.dp))
                                .padding(16.dp)
                                .padding(bottom = 16.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            Icon(
                                imageVector = Icons.Default.Warning,
                                contentDescription = "Warning",
                                tint = Color.Red,
                                modifier = Modifier.size(24.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // The weight gives the message the width left after the icon and
                            // spacer, so long text wraps inside the row.
                            Text(
                                text = it,
                                color = Color.Black,
                                fontSize = 16.sp,
                                modifier = Modifier.weight(1f)
                            )
                        }
                }

                // Any non-null list shows the title and grid, even when the list is empty.
                data?.let {
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = if (isOffline) "Card Details (Offline)" else "Card Details",
                        style = MaterialTheme.typography.headlineSmall,
                        color = Color.White
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Drawn below the error box; both show at once after a failed fetch, because
                    // failure does not clear data.
                    DisplayTable(it)
                }
        }
    }
}

@Composable
fun TermsAndConditionsScreen(onAgree: () -> Unit) {
    // Checkbox state lives only here and is not stored; only onAgree makes agreement persist.
    var agreed by remember { mutableStateOf(false) }

    // Scroll state for the terms text
    val scrollState = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {
        Text(
            text = "Terms and Conditions",
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.padding(bottom = 16.dp),
        )

        // The weight gives the scrolling text whatever height the title, checkbox and button
        // leave, so those controls stay on screen. The scroll is applied after padding, so the
        // grey background and its padding stay fixed while the text moves.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(color = Color(0xFFF0F0F0), shape = RoundedCornerShape(8.dp))
                .padding(16.dp)
                .verticalScroll(scrollState)
        ) {
          Column {
            Text(
                text = "Please read and accept the following terms and conditions before using the app.",
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(bottom = 16.dp),
                textAlign = TextAlign.Justify
            )

            // trimIndent strips the common leading whitespace of the raw string, so the code's
            // indentation does not appear on screen, while the list items keep their extra indent.
            Text(
                text = """
        Terms and Conditions

        Last Updated: 05/11/2024

        1. Purpose and Scope of the App
        This app was initially developed for personal use by the creator's family, but it is made available for public use worldwide. While you are welcome to download and use the app, please note that it was designed with a specific user group in mind and may not meet every user’s particular needs or expectations.

        2. Acceptance of Terms
        By downloading or using this app, you agree to these Terms and Conditions. If you disagree with any part of the terms, you must not use the app.

        3. License
        We grant you a non-exclusive, non-transferable, revocable license to use the app for personal, non-commercial use, subject to these Terms and Conditions.

        4. User Responsibilities
        Users are responsible for maintaining the security of their devices and data while using this app. This includes ensuring that your device is compatible with our app and meets any system requirements.

        5. Disclaimer of Liability
        We are not responsible for any damages that may arise from using the app. This includes but is not limited to:
           - Loss or corruption of data
           - Damage to the device
           - Interruption of functionality
        We disclaim any liability for any direct, indirect, incidental, consequential, or special damages arising from or related to your use of the app, to the maximum extent permitted by law.

        6. Data and Privacy
        While we take reasonable steps to protect your data, we cannot guarantee complete security. We are not responsible for unauthorized access or loss of data due to factors beyond our control.
        For information on data collection and usage, please review our [Privacy Policy].

        7. No Warranty
        This app is provided "as is," without any warranties of any kind, either expressed or implied, including but not limited to implied warranties of merchantability, fitness for a particular purpose, or non-infringement. We do not warrant that the app will be error-free or uninterrupted.

        8. Limitation of Liability
        To the maximum extent permitted by law, we shall not be liable for any indirect, incidental, or consequential damages resulting from:
           - Use or inability to use the app
           - Unauthorized access to or alteration of your data
           - Any actions or damages caused by third-party services or content

        9. Third-Party Services
        The app may include links to third-party services or content. We are not responsible for these services and are not liable for any issues that arise from their use.

        10. Updates and Modifications
        We reserve the right to modify or discontinue, temporarily or permanently, the app or any part of it with or without notice. We are not liable for any changes that may affect functionality, including updates or changes required for compatibility.

        11. Indemnity
        You agree to indemnify and hold us harmless from any claims, liabilities, damages, losses, and expenses arising from your use of the app or violation of these Terms and Conditions.

        12. Governing Law
        These terms are governed by the laws of the United Kingdom, and any disputes will be resolved in the courts of the United Kingdom.

        13. Changes to Terms and Conditions
        We reserve the right to update these Terms and Conditions. By continuing to use the app after updates, you agree to be bound by the revised terms.

        Contact Information
        For questions about these Terms and Conditions, please contact us at info@demo-site.example.
    """.trimIndent(),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Justify
            )

            Text(
                text = "",
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Justify
            )
          }
        }

        // Spacer for better spacing
        Spacer(modifier = Modifier.height(16.dp))

        // Row to place Checkbox and Text side by side
        Column(
            modifier = Modifier
                .fillMaxWidth()
                ,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only the checkbox toggles agreed; the label beside it has no click handler.
            Row(
                verticalAlignment = Alignment.CenterVertically,

                modifier = Modifier.padding(bottom = 16.dp)
            ) {
                // Checkbox for agreement
                Checkbox(
                    checked = agreed,
                    onCheckedChange = { agreed = it }
                )

                Text("I have read and agree to the Terms and Conditions")
            }

            // Accept Button
            Button(
                onClick = {
                    if (agreed) onAgree()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = agreed,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (agreed) Color(0xFF16C693) else Color(0xFF121F3B),
                    contentColor = Color.White,
                    disabledContainerColor = Color(0xFF121F3B),
                    disabledContentColor = Color.White
                )
            ) {
                // The button is enabled only once agreed is true, and onClick checks agreed again
                // before calling onAgree; until then the disabled colours apply.
                Text("Agree and Continue")
            }
        }
    }
}


@Composable
fun DisplayTable(entries: List<Entry>) {
    // Looked up once here and passed to every cell, so each tap copies through the same clipboard.
    val clipboardManager: ClipboardManager = LocalClipboardManager.current
    LazyColumn {
        // chunked(2) turns the list into rows of two; five entries give rows [1,2], [3,4] and [5],
        // so only the last row can hold one entry, and an empty list gives no rows.
        items(entries.chunked(2)) { pair ->
            val entry1 = pair[0]
            // Null on a short last row.
            val entry2 = pair.getOrNull(1)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier.weight(1f)) {
                    EntryRow(entry = entry1, clipboardManager = clipboardManager)
                }
                // The right Box keeps its equal weight even when empty, so a lone left entry still
                // takes half the width and the columns stay aligned.
                Box(modifier = Modifier.weight(1f)) {
                    if (entry2 != null) {
                        EntryRow(entry = entry2, clipboardManager = clipboardManager)
                    }
                }
            }
        }
    }
}

@Composable
fun EntryRow(entry: Entry, modifier: Modifier = Modifier, clipboardManager: ClipboardManager) {
    // Tapping the cell copies only the password, not the letter, as plain text.
    Row(
        modifier = modifier
            .background(Color(0xFFB2DFDB), shape = RoundedCornerShape(4.dp))
            .padding(16.dp)
            .clickable {
                clipboardManager.setText(AnnotatedString(entry.password))
            }
    ) {
        // The letter and password texts have equal weights, so each takes half the cell width.
        Text(
            text = entry.letter,
            modifier = Modifier.weight(1f),
            color = Color.Black,
            fontSize=16.sp
        )
        Text(
            text = entry.password,
            modifier = Modifier.weight(1f),
            color = Color.Black,
            fontSize=16.sp
        )
    }
}

/**
 * Fetches the entries for one card ID and reports through the callbacks, which run in the caller's
 * coroutine context rather than on the IO dispatcher.
 */
suspend fun fetchData(
    context: Context,
    sharedPreferences: SharedPreferences,
    easyPassCardId: String,
    onSuccess: (ApiResponse) -> Unit,
    onFailure: () -> Unit
) {
    // A new client and Gson are built on every call; nothing is kept between loads.
    val client = OkHttpClient()
    val gson = Gson()
    // The ID is URL-encoded as UTF-8 so that reserved characters stay inside the seed query value.
    val url = "https://demo-site.example/app-generator.php?seed=" + URLEncoder.encode(easyPassCardId, "UTF-8")
    val request = Request.Builder().url(url).build()

    try {
        // Only the blocking execute call moves to the IO dispatcher.
        val response = withContext(Dispatchers.IO) {
            client.newCall(request).execute()
        }
        val responseBody = response.body?.string()

        // A non-2xx status or a missing body goes to onFailure without touching the cache.
        if (response.isSuccessful && responseBody != null) {
            val apiResponse = gson.fromJson(responseBody, ApiResponse::class.java)
            // Only responses with status true are cached; a false status still reaches onSuccess,
            // so its list is shown while the older cache is kept.
            if (apiResponse.status) {
                // The cache holds one response: these writes replace any earlier ID's data, and
                // cached_id records which ID the data belongs to, for loadCachedData.
                sharedPreferences.edit().putString("cached_data", responseBody).apply()
                sharedPreferences.edit().putString("cached_id", easyPassCardId).apply()
            }
            onSuccess(apiResponse)
        } else {
            onFailure()
        }
    } catch (e: Exception) {
        // Network errors, malformed JSON and exceptions thrown from onSuccess all end here and
        // call onFailure.
        e.printStackTrace()
        onFailure()
    }
}

/**
 * Reads the single cached response without any network access and calls one callback before
 * returning.
 */
fun loadCachedData(
    sharedPreferences: SharedPreferences,
    easyPassCardId: String,
    onSuccess: (ApiResponse) -> Unit,
    onFailure: () -> Unit
) {
    val cachedData = sharedPreferences.getString("cached_data", null)
    val cachedId = sharedPreferences.getString("cached_id", null)

    // A hit needs both a stored body and an exact string match with cached_id; for example,
    // cached_id "ABC" matches neither "abc" nor "ABC " and goes to onFailure.
    if (cachedData != null && cachedId == easyPassCardId) {
        val gson = Gson()
        // The body is stored exactly as received, so it is parsed again on each load.
        val apiResponse = gson.fromJson(cachedData, ApiResponse::class.java)
        onSuccess(apiResponse)
    } else {
        onFailure()
    }
}

/**
 * apply writes to disk asynchronously, so calling this on every keystroke does not block the UI
 * thread.
 */
fun saveEasyPassCardId(sharedPreferences: SharedPreferences, easyPassCardId: String) {
    sharedPreferences.edit().putString("card_id", easyPassCardId).apply()
}


/**
 * Outline for the header: a straight top and sides, with a bottom edge that curves down in the
 * middle. With height 300 the sides stop at y 250 and the control point sits at 350, so the curve
 * passes y 300 at the centre and touches the box's bottom only there.
 */
val BottomCurvedShape = GenericShape { size, _ ->
    val width = size.width
    val height = size.height

    moveTo(0f, 0f)  // Start at top-left corner
    // 50f is in pixels, not dp, so the curve's depth in dp changes with screen density.
    lineTo(0f, height - 50f)  // Move to bottom-left corner 50 pixels above bottom
    quadraticBezierTo(
        width / 2,         // Control point x (center)
        height + 50f,      // Control point y (dips below height)
        width,             // End point x (right corner)
        height - 50f       // End point y (50 pixels above bottom)
    )
    // The right side goes straight up, and close then draws the top edge back to the start.
    lineTo(width, 0f)     // Back to top-right corner
    close()               // Close the shape
}
