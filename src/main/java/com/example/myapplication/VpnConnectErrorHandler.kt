/*
 * Clears the connecting flag and sets a communication error after a failed connect.
 */
package com.example.myapplication

fun handleVpnConnectError(mainActivity: MainActivity) {
    mainActivity.uiState = mainActivity.uiState.copy(isConnecting = false, statusError = "Ошибка связи при подключении")
}
