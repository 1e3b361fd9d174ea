/*
 * Marks the backend as unreachable after a device-auth exception, showing a retry hint and the
 * exception's localized message.
 */
package com.example.myapplication

internal fun MainActivity.handleDeviceAuthNetworkError(e: Exception) {
    uiState = uiState.copy(
        isBackendConnected = false,
        backendAttemptText = "Нет связи с серверами • Нажмите для повтора",
        isBackendError = true,
        authStatusText = "Ошибка сети: ${e.localizedMessage}"
    )
}
