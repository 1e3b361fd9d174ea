package com.example.myapplication

/**
 * Clears loading and shows a fixed error; no retry is started.
 */
fun handleVpnConnectError(mainActivity: MainActivity) {
    mainActivity.uiState = mainActivity.uiState.copy(isLoading = false, error = "Ошибка связи при подключении")
}
