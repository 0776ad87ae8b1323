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
    isLoading.setIsLoading(true)
    fetchData(context, sharedPreferences, trimmedId, {
        // A failed status clears the details and shows an error without consulting the cache.
        if (it.status) {
            details.setData(it.data)
            errorMessage.setErrorMessage(null)
            isDisplayCachedData.setIsOfflineData(false)
        } else {
            errorMessage.setErrorMessage("Unable to fetch card details")
            details.setData(null)
        }
        isLoading.setIsLoading(false)
    }) {
        // The trailing callback falls back to cached data for this id.
        showCachedData(sharedPreferences,
            trimmedId,
            errorMessage,
            isDisplayCachedData,
            details,
            isLoading)
    }

    // Saved on every call, whether or not the fetch succeeded.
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
    errorMessage.setErrorMessage("Showing cached data")
    // The offline flag stays true even when no cached data exists; only the message changes.
    isDisplayCachedData.setIsOfflineData(true)
    loadCachedData(sharedPreferences, trimmedId, { cachedData ->
        details.setData(cachedData.data)
    },
        {
            errorMessage.setErrorMessage("No cached data available")
            details.setData(null)
        })
    // Loading ends after a cache hit or a miss alike.
    isLoading.setIsLoading(false)
}

private fun MutableState<Boolean>.setIsLoading(value: Boolean) {
    this.value = value
}

private fun MutableState<List<Entry>?>.setData(value: List<Entry>?) {
    this.value = value
}

private fun MutableState<String?>.setErrorMessage(value: String?) {
    this.value = value
}

private fun MutableState<Boolean>.setIsOfflineData(value: Boolean) {
    this.value = value
}
