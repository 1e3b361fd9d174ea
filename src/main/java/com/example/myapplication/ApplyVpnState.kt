/*
 * Copies tunnel state into uiState and ends the connecting phase. Any earlier status error is
 * dropped only once the tunnel is connected.
 */
package com.example.myapplication

internal fun MainActivity.applyVpnState(state: VpnTunnelService.VpnState) {
    uiState = uiState.copy(
        isConnected = state.isConnected,
        isConnecting = false,
        connectedCountry = state.serverCountry,
        statusError = if (state.isConnected) null else uiState.statusError
    )
}
