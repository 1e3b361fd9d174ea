/*
 * Lists payment methods with a support contact and an optional USD crypto price.
 */
package com.example.myapplication

data class PaymentMethodsResponse(
    val methods: List<PaymentMethodDto> = emptyList(),
    val support_contact: String = "",
    val crypto_price_usd: Double? = null
)
