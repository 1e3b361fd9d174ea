/*
 * Describes one payment method by code and title, with ui_type defaulting to crypto_transfer.
 */
package com.example.myapplication

data class PaymentMethodDto(
    val code: String,
    val title: String,
    val subtitle: String = "",
    val ui_type: String = "crypto_transfer"
)
