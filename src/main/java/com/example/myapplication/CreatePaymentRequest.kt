package com.example.myapplication

// Запрос создания платежа
data class CreatePaymentRequest(
    val device_uuid: String,
    val tariff_id: Int,
    val method_code: String
)
