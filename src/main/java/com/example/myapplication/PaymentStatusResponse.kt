/*
 * Holds an invoice's payment status; if not passed, confirmations and expiry default to zero and
 * the hash to null.
 */
package com.example.myapplication

data class PaymentStatusResponse(
    val invoice_id: Int,
    val status: String,
    val confirmations: Int = 0,
    val tx_hash: String? = null,
    val expires_in_seconds: Int = 0
)
