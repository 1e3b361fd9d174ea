/*
 * Refreshes UI state from an auth response. A failed response is ignored entirely, so the previous
 * state remains.
 */
package com.example.myapplication

import retrofit2.Response

internal fun MainActivity.handleRefreshAuthResponse(authResp: Response<AuthResponse>) {
    if (authResp.isSuccessful) {
        val body = authResp.body()
        // The default server greeting is not shown as an admin message
        val adminMsg = body?.message?.takeIf { it.isNotBlank() && it != "Authenticated successfully" }
        val tariffId = body?.tariff_id ?: 1
        // The selection follows the new tariff id when that id is in the loaded list, and
        // otherwise keeps the current selection.
        val selectedTariff = uiState.tariffs.find { it.id == tariffId } ?: uiState.selectedTariff
        // Unlike the initial auth, account, login and admin message keep their old values when
        // absent, while traffic, booster and country fields reset. The region prompt flag is left
        // untouched.
        uiState = uiState.copy(
            isBackendConnected = true, backendAttemptText = null, isBackendError = false,
            currentTariffId = tariffId,
            tariffName = body?.tariff_name ?: (if (tariffId > 1) "Premium" else "FREE"),
            tariffEndsAt = body?.tariff_ends_at,
            hasAccount = body?.has_account ?: uiState.hasAccount,
            userLogin = body?.login ?: uiState.userLogin,
            selectedTariff = selectedTariff,
            trafficUsedBytes = body?.traffic_used_bytes ?: 0L, trafficLimitBytes = body?.traffic_limit_bytes ?: 0L,
            isBoosterEnabled = body?.is_booster_enabled ?: false,
            userCountry = body?.country,
            isCountryManual = body?.is_country_manual ?: false,
            adminMessage = adminMsg ?: uiState.adminMessage
        )
    }
}
