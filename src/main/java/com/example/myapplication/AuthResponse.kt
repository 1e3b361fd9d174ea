package com.example.myapplication

// Ответ сервера с данными тарифа
data class AuthResponse(
    val status: String,
    val user_id: Int,
    val tariff_id: Int,
    val tariff_name: String?,
    val tariff_ends_at: String?,
    val message: String?,
    val traffic_used_bytes: Long?,
    val traffic_limit_bytes: Long?,
    val is_booster_enabled: Boolean?,
    // Профиль пользователя
    val has_account: Boolean?,
    val login: String?,
    val country: String?,
    val is_country_manual: Boolean?,
)
