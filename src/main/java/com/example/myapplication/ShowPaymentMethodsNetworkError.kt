/*
 * After a network failure loading payment methods, clears the loading flag and shows a long toast.
 */
package com.example.myapplication

import android.widget.Toast

internal fun MainActivity.showPaymentMethodsNetworkError() {
    uiState = uiState.copy(isLoadingPaymentMethods = false)
    Toast.makeText(this, "Ошибка сети при загрузке способов оплаты", Toast.LENGTH_LONG).show()
}
