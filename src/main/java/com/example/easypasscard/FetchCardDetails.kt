/*
 * Loads card entries for an id into shared Compose state, falls back to cached data through the
 * second callback given to fetchData, then stores the id in preferences.
 */
package com.example.easypasscard

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

suspend fun fetchCardDetails(
    context: Context,
    sharedPreferences: SharedPreferences,
    trimmedId: String,
    isLoading: MutableState<Boolean>,
    details: MutableState<List<Entry>?>,
    errorMessage: MutableState<String?>,
    isDisplayCachedData: MutableState<Boolean>,
) {
    // Raised before fetching, and set back to false inside both callbacks below.
    isLoading.value = true
    fetchData(context, sharedPreferences, trimmedId, {
        if (it.status) {
            details.value = it.data
            errorMessage.value = null
            isDisplayCachedData.value = false
        } else {
            // When the status is false, details are cleared and isDisplayCachedData keeps its
            // earlier value.
            errorMessage.value = "Unable to fetch card details"
            details.value = null
        }
        isLoading.value = false
    }) {
        showCachedData(sharedPreferences,
            trimmedId,
            errorMessage,
            isDisplayCachedData,
            details,
            isLoading)
    }

    // Runs after fetchData returns, with no check of whether the fetch succeeded.
    saveEasyPassCardId(sharedPreferences, trimmedId)
}

private fun showCachedData(
    sharedPreferences: SharedPreferences,
    trimmedId: String,
    errorMessage: MutableState<String?>,
    isDisplayCachedData: MutableState<Boolean>,
    details: MutableState<List<Entry>?>,
    isLoading: MutableState<Boolean>,
) {
    // This is set before loading, so if no cache is found the callback below replaces it, while
    // isDisplayCachedData stays true.
    errorMessage.value = "Showing cached data"
    isDisplayCachedData.value = true
    loadCachedData(sharedPreferences, trimmedId, { cachedData ->
        details.value = cachedData.data
    },
        {
            errorMessage.value = "No cached data available"
            details.value = null
        })
    isLoading.value = false
}
