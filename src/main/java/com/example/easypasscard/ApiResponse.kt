package com.example.easypasscard

// Model for API response
data class ApiResponse(
    val status: Boolean,
    val data: List<Entry>
)
