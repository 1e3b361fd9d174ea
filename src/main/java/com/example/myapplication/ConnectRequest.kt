package com.example.myapplication

// Запрос на генерацию конфига
data class ConnectRequest(
    val device_uuid: String,
    val server_id: Int
)
