/*
 * Applies a sign-up response: success marks the account as created and may continue to payment,
 * while failure shows an error message.
 */
package com.example.myapplication

import android.widget.Toast
import retrofit2.Response

fun handleRegistrationResult(activity: MainActivity,
    response: Response<Void>,
    login: String,
    pendingTariff: TariffDto?,
    errStr: String) {
    if (response.isSuccessful) {
        // The login is kept in lowercase as userLogin.
        activity.uiState = activity.uiState.copy(
            hasAccount = true, userLogin = login.lowercase())
        Toast.makeText(activity, "Аккаунт создан! Выберите способ оплаты.", Toast.LENGTH_SHORT).show()
        // Without a pending tariff, the flow ends after the toast.
        pendingTariff?.let { activity.openPaymentMethodsForTariff(it) }
    } else {
        // errStr is passed to extractErrorDetail together with a fallback message.
        val msg = activity.extractErrorDetail(errStr, "Ошибка (возможно логин уже занят)")
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }
}
