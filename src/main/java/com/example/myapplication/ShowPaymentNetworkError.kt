/*
 * After a network failure creating an invoice, clears the creating flag and notifies the user.
 */
package com.example.myapplication

import android.widget.Toast

internal fun MainActivity.showPaymentNetworkError() {
    uiState = uiState.copy(isCreatingPayment = false)
    Toast.makeText(this, "Ошибка сети при создании счёта", Toast.LENGTH_LONG).show()
}
