package com.example.myapplication

import android.widget.Toast

import retrofit2.Response

internal fun MainActivity.applyPaymentMethods(resp: Response<PaymentMethodsResponse>) {
    if (resp.isSuccessful && resp.body() != null) {
        val data = resp.body()!!
        uiState = uiState.copy(paymentMethods = data.methods, supportContact = data.support_contact,
            cryptoPriceUsd = data.crypto_price_usd, paymentMethodsLoaded = false)
    } else {
        uiState = uiState.copy(paymentMethodsLoaded = false)
        Toast.makeText(this, "Не удалось загрузить способы оплаты (${resp.code()})", Toast.LENGTH_LONG).show()
    }
}
