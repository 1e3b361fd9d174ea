package com.example.myapplication

internal fun MainActivity.applyBackendAttempt(s: String?) {
    if (!uiState.isBackendConnected && !s.isNullOrBlank()) {
        uiState = uiState.copy(backendAttemptText = s, isBackendError = false)
    }
}
