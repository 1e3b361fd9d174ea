/*
 * Holds one payment invoice: its id, status, chosen method, price in USD and in the pay currency,
 * and where or how to pay.
 */
package com.example.myapplication

data class PaymentInvoiceResponse(
    val invoice_id: Int,
    val status: String,
    val method_code: String,
    val ui_type: String,
    val tariff_name: String,
    val amount_usd: Double,
    val pay_currency: String,
    val pay_amount: String,
    val pay_address: String?,
    val pay_memo: String?,
    val pay_url: String?,
    val confirmations: Int = 0,
    val expires_in_seconds: Int = 0,
    val support_contact: String = ""
)
