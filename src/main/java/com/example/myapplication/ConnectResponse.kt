package com.example.myapplication

// Ответ с готовым конфигом
data class ConnectResponse(
    val status: String,
    val vless_link: String,
    val client_uuid: String,
    val client_country: String?
)
