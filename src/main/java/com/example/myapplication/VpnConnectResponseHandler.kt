/*
 * Turns the connect reply into either a CONNECT intent for VpnTunnelService or an error state on
 * MainActivity. A successful reply with a body sends the service the link, the server's country
 * and id, the RU/BY flag and the LAN bypass setting. Any other reply resets isConnecting and picks
 * the statusError text by HTTP code, and codes 404 and 403 also call back into the activity to
 * redo authentication.
 */
package com.example.myapplication

import android.content.Intent
import android.widget.Toast
import retrofit2.Response

fun handleVpnConnectResponse(mainActivity: MainActivity, response: Response<ConnectResponse>, server: ServerDto) {
    if (response.isSuccessful && response.body() != null) {
        val connectResponse = response.body()!!
        // A null client_country counts as neither country, so isRuBy is false; matching ignores
        // case, so "ru" gives true.
        val isRuBy = (connectResponse.client_country ?: "").equals("RU", ignoreCase = true) || 
                     (connectResponse.client_country ?: "").equals("BY", ignoreCase = true)

        // Only hands the connection data over to the foreground service
        val intent = Intent(mainActivity, VpnTunnelService::class.java).apply {
            action = "barfast.vpn.CONNECT"
            putExtra("VLESS_LINK", connectResponse.vless_link)
            putExtra("SERVER_COUNTRY", server.country_code)
            putExtra("IS_RU_BY", isRuBy)
            putExtra("SERVER_ID", server.id)
            putExtra("BYPASS_LAN", mainActivity.uiState.bypassLan)
        }
        // Loading is not cleared on success here; only the failure branches below set isConnecting to
        // false.
        mainActivity.startForegroundService(intent)
    } else {
        val code = response.code()
        if (code == 404) {
            mainActivity.uiState = mainActivity.uiState.copy(isConnecting = false, statusError = "Вход выполнен с другого устройства")
            Toast.makeText(mainActivity, "Премиум перенесен на другое устройство. Вы возвращены на бесплатный тариф.", Toast.LENGTH_LONG).show()
            mainActivity.performDeviceAuthAndLoadData()
        } else if (code == 403) {
            mainActivity.uiState = mainActivity.uiState.copy(isConnecting = false, statusError = "Доступ ограничен (проверьте тариф или лимит)")
            mainActivity.refreshUserAuth()
        } else {
            // Any other failure code, such as 500, is shown in the message as "Ошибка конфига:
            // 500".
            mainActivity.uiState = mainActivity.uiState.copy(isConnecting = false, statusError = "Ошибка конфига: ${response.code()}")
        }
    }
}
