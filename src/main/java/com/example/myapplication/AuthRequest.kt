package com.example.myapplication

// Запрос на аутентификацию устройства
data class AuthRequest(
    val device_uuid: String
)
