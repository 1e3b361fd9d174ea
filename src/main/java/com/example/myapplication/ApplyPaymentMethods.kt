/*
 * Folds a payment-methods response into uiState. On success it stores the methods, support contact
 * and crypto price, and ends loading. Otherwise it ends loading and shows the HTTP code in a
 * toast.
 */
package com.example.myapplication

import android.widget.Toast

import retrofit2.Response

internal fun MainActivity.applyPaymentMethods(resp: Response<PaymentMethodsResponse>) {
    if (resp.isSuccessful && resp.body() != null) {
        val data = resp.body()!!
        uiState = uiState.copy(paymentMethods = data.methods, paymentSupportContact = data.support_contact,
            cryptoPriceUsd = data.crypto_price_usd, isLoadingPaymentMethods = false)
    } else {
        // Loading is cleared on failure too, so the UI stops waiting.
        uiState = uiState.copy(isLoadingPaymentMethods = false)
        Toast.makeText(this, "Не удалось загрузить способы оплаты (${resp.code()})", Toast.LENGTH_LONG).show()
    }
}
