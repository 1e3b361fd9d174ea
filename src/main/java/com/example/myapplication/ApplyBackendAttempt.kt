/*
 * Stores a non-blank backend attempt message and clears the error flag, but only while the backend
 * is not connected.
 */
package com.example.myapplication

internal fun MainActivity.applyBackendAttempt(attemptText: String?) {
    if (!uiState.isBackendConnected && !attemptText.isNullOrBlank()) {
        uiState = uiState.copy(backendAttemptText = attemptText, isBackendError = false)
    }
}
