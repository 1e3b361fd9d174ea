package com.example.myapplication

/**
 * Any exception marks the device as unauthorized and puts its localized message into the status.
 */
internal fun MainActivity.handleDeviceAuthNetworkError(e: Exception) {
    uiState = uiState.copy(
        isAuthorized = false,
        errorMessage = "Нет связи с серверами • Нажмите для повтора",
        isError = true,
        connectionStatus = "Ошибка сети: ${e.localizedMessage}"
    )
}
