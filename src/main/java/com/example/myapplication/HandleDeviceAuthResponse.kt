/*
 * Turns a device-auth HTTP response into UI state. A success fills in the account, tariff, traffic
 * and region fields. A 403 marks registration as closed and also shows a long toast. Any other
 * failure records the status code along with a retry hint.
 */
package com.example.myapplication

import android.widget.Toast
import retrofit2.Response

internal fun MainActivity.handleDeviceAuthResponse(authResp: Response<AuthResponse>, deviceUuid: String) {
    if (authResp.isSuccessful) {
        val body = authResp.body()
        // The default server greeting is not shown as an admin message
        val adminMsg = body?.message?.takeIf { it.isNotBlank() && it != "Authenticated successfully" }
        val isManual = body?.is_country_manual ?: false
        // Ask for the region only if it was not set manually and the prompt was not shown yet
        val shouldPromptRegion = !isManual && !isRegionPromptShown()
        // A missing tariff id defaults to 1. Below, a tariff without a server-supplied name is
        // labelled Premium for any id above 1, so 3 gives Premium and 1 gives FREE.
        val tariffId = body?.tariff_id ?: 1

        // Missing counts and flags reset to zero or false here rather than keeping earlier values.
        // The device id is shown as its first eight characters plus an ellipsis. A region prompt
        // that is already open stays open even when shouldPromptRegion is false.
        uiState = uiState.copy(
            isBackendConnected = true, backendAttemptText = null, isBackendError = false, currentTariffId = tariffId,
            tariffName = body?.tariff_name ?: (if (tariffId > 1) "Premium" else "FREE"),
            tariffEndsAt = body?.tariff_ends_at,
            hasAccount = body?.has_account ?: false, userLogin = body?.login,
            deviceShortId = deviceUuid.take(8) + "...", authStatusText = "Устройство авторизовано",
            trafficUsedBytes = body?.traffic_used_bytes ?: 0L, trafficLimitBytes = body?.traffic_limit_bytes ?: 0L,
            isBoosterEnabled = body?.is_booster_enabled ?: false, userCountry = body?.country,
            isCountryManual = isManual, adminMessage = adminMsg,
            showRegionPromptDialog = shouldPromptRegion || uiState.showRegionPromptDialog
        )
    } else {
        // A 403 is treated as closed registration rather than a retryable error, so its text
        // carries no retry hint.
        if (authResp.code() == 403) {
            uiState = uiState.copy(
                isBackendConnected = false, backendAttemptText = "Регистрация временно закрыта", isBackendError = true,
                authStatusText = "Регистрация временно закрыта"
            )
            Toast.makeText(this, "Подключение новых пользователей временно приостановлено. Попробуйте позже.", Toast.LENGTH_LONG).show()
        } else {
            uiState = uiState.copy(
                isBackendConnected = false,
                backendAttemptText = "Ошибка сервера (${authResp.code()}) • Нажмите для повтора",
                isBackendError = true,
                authStatusText = "Ошибка авторизации: ${authResp.code()}"
            )
        }
    }
}
