package com.example.myapplication

// DTO
data class LoginResponse(
    val status: String,
    val message: String?,
    val user_id: Int,
    val tariff_id: Int,
    val tariff_ends_at: String?,
)
